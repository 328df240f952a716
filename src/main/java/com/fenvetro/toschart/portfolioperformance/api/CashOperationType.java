package com.fenvetro.toschart.portfolioperformance.api;

/**
 * Cash operation type
 */
public enum CashOperationType {
   /**
    * Any value other than FUNDING is drawn as a withdrawal.
    */
   FUNDING,
   WITHDRAWAL;
}
