/*
 * Turns EDI code values into Slovak display names through four fixed tables: document type,
 * message function, payment means and item type. Each getter is a single map lookup, so an unknown
 * code gives null. A null code is not accepted, because maps built with Map.of throw
 * NullPointerException on a null key.
 */
package edi.function;

import java.util.Map;

/** Code tables of the EDI messages: code to Slovak name, null for an unknown code. */
public class FunctionConst {
    /**
     * Map.of builds immutable tables and rejects duplicate keys when the class loads, so each code
     * maps to exactly one name.
     */
    private static final Map<String, String> DOCUMENT_TYPES = Map.of("380", "Faktúra", "381", "Dobropis", "383", "Ťarchopis",
            "384", "Opravná faktúra", "386", "Zálohová faktúra");
    private static final Map<String, String> MESSAGE_FUNCTIONS = Map.of("9", "Originál", "31", "Kópia", "7", "Duplikát",
            "5", "Náhrada", "1", "Zrušenie");
    private static final Map<String, String> PAYMENT_MEANS = Map.of("10", "V hotovosti", "20", "Šekom", "31", "Prevodom",
            "42", "Platba na bankový účet", "48", "Platobnou kartou", "97", "Zápočtom");
    private static final Map<String, String> ITEM_TYPES = Map.of("T", "Tovar", "O", "Obal", "S", "Služba", "L", "Logistická zľava");

    public static String getDocumentType(String code) {
        return DOCUMENT_TYPES.get(code);
    }

    public static String getMessageFunction(String code) {
        return MESSAGE_FUNCTIONS.get(code);
    }

    public static String getPaymentMeans(String code) {
        return PAYMENT_MEANS.get(code);
    }

    public static String getItemType(String code) {
        return ITEM_TYPES.get(code);
    }
}
