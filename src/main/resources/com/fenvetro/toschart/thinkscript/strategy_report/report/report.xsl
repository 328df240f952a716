<?xml version="1.0" encoding="UTF-8"?>
<!-- The strategy report: the summary lines and one table row per order of OrderReportCreator's document. No <head>:
     the html output would put a META charset tag there, and the report window's JTextPane then shows nothing. The
     lines are laid out as StrategyReportDialogCreator's CSV reads them: three title lines, a blank line, the table
     (its Amount column only when the dollar value is not 1), then the P/L and order count lines. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/root">
        <html>
            <body>
                <h3><xsl:value-of select="@STRATEGY_REPORT_TITLE_LINE"/></h3>
                <div><xsl:value-of select="@STRATEGY_REPORT_SYMBOL_LINE"/></div>
                <div><xsl:value-of select="@STRATEGY_REPORT_TIME_LINE"/></div>
                <br/>
                <table border="1" cellspacing="0" cellpadding="2">
                    <tr>
                        <th><xsl:value-of select="@REPORT_COLUMN_ID"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_STRATEGY"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_SIDE"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_QUANTITY"/></th>
                        <xsl:if test="@dv != 1"><th><xsl:value-of select="@REPORT_COLUMN_AMOUNT"/></th></xsl:if>
                        <th><xsl:value-of select="@REPORT_COLUMN_PRICE"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_DATE_TIME"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_TRADE_PL"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_PL"/></th>
                        <th><xsl:value-of select="@REPORT_COLUMN_POSITION"/></th>
                    </tr>
                    <xsl:for-each select="order">
                        <tr>
                            <td><xsl:value-of select="@id"/></td>
                            <td><xsl:value-of select="@strategy_name"/></td>
                            <td><xsl:value-of select="@full_side"/></td>
                            <td><xsl:value-of select="@amount"/></td>
                            <xsl:if test="../@dv != 1"><td><xsl:value-of select="@amountMulDV"/></td></xsl:if>
                            <td><xsl:value-of select="@tick_str"/></td>
                            <td><xsl:value-of select="@date_time"/></td>
                            <td><xsl:value-of select="@trade_pl_str"/></td>
                            <td><xsl:value-of select="@pl"/></td>
                            <td><xsl:value-of select="@position"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
                <div><xsl:value-of select="@STRATEGY_REPORT_MAX_PL_LINE"/></div>
                <div><xsl:value-of select="@STRATEGY_REPORT_TOTAL_PL_LINE"/></div>
                <div><xsl:value-of select="@STRATEGY_REPORT_TOTAL_ORDERS_LINE"/></div>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
