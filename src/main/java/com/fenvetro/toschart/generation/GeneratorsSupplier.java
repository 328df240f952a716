package com.fenvetro.toschart.generation;

/**
 * A supplier of objects that generate historic records and tick records.
 */
public interface GeneratorsSupplier {

    /**
     * Returns historic records generator for the given symbol.
     *
     * @param symbol symbol to generate
     * @return generator for historic records for the given symbol.
     */
    HistoricRecordGenerator getHistoricRecordGenerator(String symbol);

    /**
     * Returns tick records generator for the given symbol.
     *
     * @param initialPrice starting price for the symbol
     * @param initialSize  starting size for the symbol
     * @param symbol       symbol for which the generator will be returned
     * @return generator for ticks for the given symbol.
     */
    TickRecordGenerator getTickRecordGenerator(double initialPrice, int initialSize, String symbol);
}
