/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * The bar tab: the club's till system answers on its own host, which the app's bar tab call names
 * (DebtorTransactions/api/DebtorTransactions/TransAction/20/{debitNumber}/{guid}/?type=json). This
 * serves the same path from the "barTabs" collection: a member's tab is found by its debit number
 * (zero-padded to six digits) and GUID, which also act as its key, so no app token is needed. The
 * balance (saldo) is the sum of the mutations.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class BarTabApi {

    private BarTabApi() {
    }

    static void register(Router router) {
        router.open("GET", "DebtorTransactions/api/DebtorTransactions/TransAction/{administration}/{debi}/{guid}", BarTabApi::tab);
    }

    private static String guid(String text) {
        return String.valueOf(text).replace("{", "").replace("}", "").trim().toLowerCase(Locale.ROOT);
    }

    /** BarTab: the balance and the mutations of the tab, latest first. */
    private static Object tab(Call call) {
        String debi = call.param("debi");
        String guid = guid(call.param("guid"));
        ObjectNode tab = call.store.first("barTabs", t -> debi.equals(Json.str(t, "debitNumber")) && guid.equals(guid(Json.str(t, "guid"))));
        if (tab == null) {
            throw HttpError.notFound();
        }
        BigDecimal saldo = BigDecimal.ZERO;
        List<ObjectNode> mutations = new ArrayList<>();
        for (JsonNode mutation : tab.path("mutations")) {
            saldo = saldo.add(mutation.path("amount").decimalValue());
            mutations.add((ObjectNode) mutation);
        }
        ObjectNode view = Json.obj();
        view.put("saldo", saldo.doubleValue());
        ArrayNode list = view.putArray("mutations");
        Lists.sort(mutations, "date:desc").forEach(mutation -> list.add(Json.pick(mutation, "date", "description", "amount")));
        return view;
    }
}
