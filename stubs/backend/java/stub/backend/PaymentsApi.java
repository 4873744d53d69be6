/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Donations and payments: the donations of a module (open or closed, with the amount collected),
 * the caller's payments (donations and credit top-ups), paying (by credit at once, by direct debit,
 * or through a checkout page on this server that stands in for the payment provider), the credit
 * balance, the yearly totals, the partner's invoices, and the church pledges (current and
 * deprecated calls). Amounts are in cents. As the app's Payment reads it, a payment's amount is what
 * the provider charged into the member's credit and its donation lines spend credit, so their
 * amounts are negative.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class PaymentsApi {

    private static final String C = "communities/{cid}/";
    private static final String M = "v2/app/communities/{cid}/modules/{mid}/";
    private static final String MC = "v2/me/communities/{cid}/";

    private PaymentsApi() {
    }

    static void register(Router router) {
        router.get(M + "donations", PaymentsApi::donations);
        router.get(M + "donations/{id}", PaymentsApi::donation);
        router.get(MC + "payments", PaymentsApi::payments);
        router.get(MC + "payments/{id}", call -> paymentView(call.store, ownPayment(call, Access.me(call))));
        router.post(MC + "payments", PaymentsApi::pay);
        router.get(C + "memberships/{membershipId}/payments/{id}", PaymentsApi::membershipPayment);
        router.get(MC + "annual_payments", PaymentsApi::annual);
        router.get(MC + "memberships/{id}/balance", PaymentsApi::balance);
        router.get(MC + "allunited_invoices", PaymentsApi::invoices);
        router.open("GET", "payments/{id}/checkout", PaymentsApi::checkoutPage);
        router.open("GET", "payments/{id}/checkout/{result}", PaymentsApi::checkoutResult);

        router.get(C + "pledges", PaymentsApi::pledgeSettings);
        router.get(C + "pledges/pledge", call -> pledge(call, 0));
        router.get(C + "pledges/pledge_previous", call -> pledge(call, 1));
        router.post(C + "pledges/pledge", PaymentsApi::submitPledge);
        router.get(C + "pledge", PaymentsApi::oldPledge);
        router.get(C + "pledge_previous", PaymentsApi::oldPledgeSettings);
        router.post(C + "pledge", PaymentsApi::submitOldPledge);
    }

    // ---- donations

    /** The amount given to a donation: its cash amount plus its share of paid payments. */
    private static int collected(Store store, ObjectNode donation) {
        int total = donation.path("cashAmount").asInt(0);
        for (ObjectNode payment : store.where("payments", "status", "PAID")) {
            for (JsonNode part : payment.path("donations")) {
                if (Json.str(donation, "_id").equals(Json.str(part, "donation_id"))) {
                    total -= part.path("amount").asInt(0);
                }
            }
        }
        return total;
    }

    private static ObjectNode donationView(Store store, ObjectNode donation) {
        ObjectNode view = (ObjectNode) Json.publicCopy(donation);
        view.put("collectedAmount", collected(store, donation));
        return view;
    }

    private static boolean isOpen(ObjectNode donation, Instant now) {
        Instant begin = Json.date(donation, "beginDate");
        Instant end = Json.date(donation, "endDate");
        return (begin == null || !begin.isAfter(now)) && (end == null || !end.isBefore(now));
    }

    /** Donation[]: the module's donations, OPEN (running now) or CLOSED (ended), as status asks. */
    private static Object donations(Call call) {
        Access.module(call);
        String status = call.query("status");
        Instant now = Instant.now();
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode donation : Lists.sort(call, Access.ofModule(call, "donations"), "endDate:asc,name:asc")) {
            Instant begin = Json.date(donation, "beginDate");
            boolean open = isOpen(donation, now);
            boolean closed = !open && (begin == null || !begin.isAfter(now));
            if (status == null || "OPEN".equalsIgnoreCase(status) && open || "CLOSED".equalsIgnoreCase(status) && closed) {
                views.add(donationView(call.store, donation));
            }
        }
        return Lists.page(call, views);
    }

    private static Object donation(Call call) {
        Access.module(call);
        ObjectNode donation = Access.inCommunity(call, "donations", call.param("id"));
        if (!call.param("mid").equals(Json.str(donation, "module_id"))) {
            throw HttpError.notFound();
        }
        return donationView(call.store, donation);
    }

    // ---- payments

    /** Payment: a payment with its donations as the app shows them. */
    private static ObjectNode paymentView(Store store, ObjectNode payment) {
        ObjectNode view = Json.pick(payment, "_id", "created", "modified", "type", "amount", "transactionCosts", "status",
                "paymentMethod", "paymentProvider");
        ArrayNode parts = view.putArray("donations");
        for (JsonNode part : payment.path("donations")) {
            ObjectNode item = parts.addObject();
            item.put("amount", part.path("amount").asInt(0));
            ObjectNode donation = store.get("donations", Json.str(part, "donation_id"));
            if (donation != null) {
                item.set("appendedDonation", Json.pick(donation, "_id", "name", "images"));
            }
        }
        return view;
    }

    private static ObjectNode ownPayment(Call call, ObjectNode me) {
        ObjectNode payment = Access.inCommunity(call, "payments", call.param("id"));
        if (!Json.str(me, "_id").equals(Json.str(payment, "membership_id"))) {
            throw HttpError.notFound();
        }
        return payment;
    }

    /** Payment[]: the caller's payments, newest first. */
    private static Object payments(Call call) {
        ObjectNode me = Access.me(call);
        List<ObjectNode> mine = call.store.find("payments", p -> Json.str(me, "_id").equals(Json.str(p, "membership_id")));
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode payment : Lists.page(call, Lists.sort(call, mine, "created:desc"))) {
            views.add(paymentView(call.store, payment));
        }
        return views;
    }

    private static Object membershipPayment(Call call) {
        ObjectNode me = Access.me(call);
        if (!Json.str(me, "_id").equals(call.param("membershipId"))) {
            throw HttpError.forbidden();
        }
        return paymentView(call.store, ownPayment(call, me));
    }

    /** The member's credit: what paid payments charged less what their donations spent. */
    static int balance(Store store, String membershipId) {
        int balance = 0;
        for (ObjectNode payment : store.where("payments", "membership_id", membershipId)) {
            if (!"PAID".equals(Json.str(payment, "status"))) {
                continue;
            }
            balance += payment.path("amount").asInt(0);
            for (JsonNode part : payment.path("donations")) {
                balance += part.path("amount").asInt(0);
            }
        }
        return balance;
    }

    /** MembershipBalance: the credit of the caller's own (or family) membership. */
    private static Object balance(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode member = Access.membership(call, call.param("id"));
        if (!Access.mayActFor(call, me, member)) {
            throw HttpError.forbidden();
        }
        ObjectNode view = Json.obj();
        view.put("balance", balance(call.store, Json.str(member, "_id")));
        return view;
    }

    /**
     * PaymentResponse: records a payment: a top-up (amount, no donations) or donations, of which
     * the provider charges what the credit does not cover. CREDIT pays at once from the balance;
     * SCIPIO (direct debit from the member's or the given IBAN) is collected at once; MOLLIE stays
     * OPEN until the checkout page (checkoutUrl) is completed.
     */
    private static Object pay(Call call) {
        ObjectNode me = Access.me(call);
        JsonNode input = call.body();
        String provider = Json.str(input, "paymentProvider") != null ? Json.str(input, "paymentProvider") : "MOLLIE";
        ArrayNode parts = Json.arr();
        int amount = 0;
        ObjectNode module = null;
        for (JsonNode part : input.path("donations")) {
            ObjectNode donation = Access.inCommunity(call, "donations", Json.str(part, "donation_id"));
            if (!isOpen(donation, Instant.now())) {
                throw HttpError.badRequest(Json.str(donation, "name") + " is closed.");
            }
            module = call.store.get("modules", Json.str(donation, "module_id"));
            int partAmount = part.path("amount").asInt(0);
            if (partAmount <= 0) {
                throw HttpError.badRequest("Please enter an amount.");
            }
            parts.addObject().put("donation_id", Json.str(donation, "_id")).put("amount", -partAmount);
            amount += partAmount;
        }
        int balance = balance(call.store, Json.str(me, "_id"));
        String type = parts.size() == 0 ? "CHARGE" : "DONATION";
        if (parts.size() == 0) {
            amount = input.path("amount").asInt(0);
            if (amount <= 0) {
                throw HttpError.badRequest("Please enter an amount.");
            }
            if ("CREDIT".equals(provider)) {
                throw HttpError.badRequest("Credit can't be topped up with credit.");
            }
        } else if ("CREDIT".equals(provider)) {
            if (balance < amount) {
                throw HttpError.badRequest("Your credit is too low for this payment.");
            }
            amount = 0;
        } else {
            amount = Math.max(0, amount - balance);
        }
        if (module == null) {
            module = call.store.first("modules", m -> call.param("cid").equals(Json.str(m, "community_id")) && "DONATIONS".equals(Json.str(m, "type")));
        }
        JsonNode settings = module == null ? Json.obj() : module.path("payment").path(provider.toLowerCase(Locale.ROOT));
        boolean costsApply = amount > 0 && Json.bool(settings, "isTransactionCostsEnabled")
                && (Json.bool(input, "willBearTransactionCosts") || !Json.bool(settings, "transactionCostsOptional"));
        int costs = costsApply ? settings.path("transactionCosts").asInt(0) : 0;
        ObjectNode payment = Json.obj();
        payment.put("community_id", call.param("cid"));
        payment.put("membership_id", Json.str(me, "_id"));
        payment.put("type", type);
        payment.put("amount", amount);
        payment.put("transactionCosts", costs);
        payment.set("donations", parts);
        payment.put("paymentProvider", provider);
        payment.put("paymentMethod", provider.equals("MOLLIE") ? "ideal" : provider.equals("SCIPIO") ? "directdebit" : "credit");
        switch (provider) {
            case "SCIPIO":
                String iban = Json.str(input, "iban") != null ? Json.str(input, "iban") : Json.str(me.path("person"), "iban");
                if (iban == null || iban.isEmpty()) {
                    throw HttpError.badRequest("Please enter your IBAN.");
                }
                payment.put("@iban", iban);
                // A direct debit is PAID as soon as it is recorded here, while a SEPA direct debit
                // is only collected some days later and can still be reversed after that.
                payment.put("status", "PAID");
                break;
            default:
                payment.put("status", "CREDIT".equals(provider) || amount == 0 ? "PAID" : "OPEN");
                break;
        }
        call.store.insert("payments", payment);
        ObjectNode response = Json.obj();
        response.put("payment_id", Json.str(payment, "_id"));
        if ("OPEN".equals(Json.str(payment, "status"))) {
            response.put("checkoutUrl", Access.host(call) + "payments/" + Json.str(payment, "_id") + "/checkout");
        }
        return response;
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;padding:24px\"><h2>" + title + "</h2>"
                + body + "</body></html>";
        return Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in's checkout page: shows the amount and lets the payer pay or cancel. */
    private static Object checkoutPage(Call call) {
        ObjectNode payment = call.store.require("payments", call.param("id"));
        int total = payment.path("amount").asInt(0) + payment.path("transactionCosts").asInt(0);
        String amount = String.format(Locale.ROOT, "&euro; %d.%02d", total / 100, total % 100);
        if (!"OPEN".equals(Json.str(payment, "status"))) {
            return html("Payment " + Json.str(payment, "status").toLowerCase(Locale.ROOT), "<p>" + amount + "</p>");
        }
        return html("Pay " + amount, "<p><a href=\"checkout/paid\">Pay</a></p><p><a href=\"checkout/cancel\">Cancel</a></p>");
    }

    private static Object checkoutResult(Call call) {
        ObjectNode payment = call.store.require("payments", call.param("id"));
        if ("OPEN".equals(Json.str(payment, "status"))) {
            // The result in the path alone settles the payment, with no money moved, and any
            // result other than "paid" fails it. With Mollie, the status comes from the provider
            // after the payer completes or leaves its checkout.
            payment.put("status", "paid".equals(call.param("result")) ? "PAID" : "FAILED");
            payment.put("modified", Json.now());
        }
        return html("Payment " + Json.str(payment, "status").toLowerCase(Locale.ROOT), "<p>You can go back to the app.</p>");
    }

    /** PaymentAnnualOverview[]: the caller's paid donations per year, latest year first. */
    private static Object annual(Call call) {
        ObjectNode me = Access.me(call);
        Map<String, Integer> totals = new TreeMap<>(Comparator.reverseOrder());
        for (ObjectNode payment : call.store.where("payments", "membership_id", Json.str(me, "_id"))) {
            if ("PAID".equals(Json.str(payment, "status"))) {
                String year = String.valueOf(Json.date(payment, "created").atZone(ZoneId.of("Europe/Amsterdam")).getYear());
                for (JsonNode part : payment.path("donations")) {
                    totals.merge(year, -part.path("amount").asInt(0), Integer::sum);
                }
            }
        }
        List<ObjectNode> views = new ArrayList<>();
        totals.forEach((year, total) -> views.add(Json.obj().put("year", year).put("total", total)));
        return views;
    }

    /** InvoiceResponse[]: the caller's invoices from the partner system, newest first; open ones past due are OVERDUE. */
    private static Object invoices(Call call) {
        ObjectNode me = Access.me(call);
        Instant now = Instant.now();
        List<ObjectNode> views = new ArrayList<>();
        List<ObjectNode> mine = call.store.where("invoices", "@membership_id", Json.str(me, "_id"));
        for (ObjectNode invoice : Lists.page(call, Lists.sort(call, mine, "invoiceDate:desc"))) {
            ObjectNode view = (ObjectNode) Json.publicCopy(invoice);
            Instant due = Json.date(invoice, "@dueDate");
            if ("OPEN".equals(Json.str(invoice, "status")) && due != null && due.isBefore(now)) {
                view.put("status", "OVERDUE");
            }
            views.add(view);
        }
        return views;
    }

    // ---- pledges

    /** The caller's external reference; the query's must be the caller's own. */
    private static String reference(Call call) {
        ObjectNode me = Access.me(call);
        String reference = call.query("externalReference") != null ? call.query("externalReference") : call.field("externalReference");
        if (reference != null && !reference.equals(Json.str(me, "externalReference"))) {
            throw HttpError.forbidden();
        }
        if (Json.str(me, "externalReference") == null) {
            throw HttpError.badRequest("Your membership is not linked to the church administration.");
        }
        return Json.str(me, "externalReference");
    }

    /** PledgeSettings[]: the community's pledge campaigns. */
    private static Object pledgeSettings(Call call) {
        reference(call);
        List<JsonNode> views = new ArrayList<>();
        for (ObjectNode settings : Lists.sort(call.store.where("pledgeSettings", "community_id", call.param("cid")), "year:desc")) {
            views.add(Json.publicCopy(settings));
        }
        return views;
    }

    /** Pledge: the caller's pledge in a campaign (age 0) or in the campaign of the year before (age 1); {} when none. */
    private static Object pledge(Call call, int age) {
        String reference = reference(call);
        ObjectNode settings = call.store.get("pledgeSettings", call.query("pledgeId"));
        if (settings == null) {
            throw HttpError.notFound();
        }
        String year = String.valueOf(Integer.parseInt(Json.str(settings, "year")) - age);
        ObjectNode pledge = call.store.first("pledges", p -> reference.equals(Json.str(p, "externalReference")) && year.equals(Json.str(p, "year")));
        return pledge == null ? Json.obj() : Json.publicCopy(pledge);
    }

    /** Records (or replaces) the caller's pledge for a campaign's year. */
    private static Object submitPledge(Call call) {
        String reference = reference(call);
        ObjectNode settings = call.store.get("pledgeSettings", call.field("pledgeId"));
        if (settings == null) {
            throw HttpError.notFound();
        }
        if (call.body().path("amount").asInt(0) <= 0) {
            throw HttpError.badRequest("Please enter an amount.");
        }
        String year = Json.str(settings, "year");
        call.store.removeWhere("pledges", p -> reference.equals(Json.str(p, "externalReference")) && year.equals(Json.str(p, "year")));
        ObjectNode pledge = Json.pick(call.body(), "pledgeId", "amount", "paymentId", "terms", "iban");
        pledge.put("community_id", call.param("cid"));
        pledge.put("externalReference", reference);
        pledge.put("year", year);
        call.store.insert("pledges", pledge);
        return null;
    }

    /** The latest campaign of the community (deprecated calls), or a 404. */
    private static ObjectNode latestSettings(Call call) {
        List<ObjectNode> all = Lists.sort(call.store.where("pledgeSettings", "community_id", call.param("cid")), "year:desc");
        if (all.isEmpty()) {
            throw HttpError.notFound();
        }
        return all.get(0);
    }

    /** PledgeOld: the caller's pledge in the latest campaign (deprecated: Dutch names, every value a string); {} when none. */
    private static Object oldPledge(Call call) {
        String reference = reference(call);
        String year = Json.str(latestSettings(call), "year");
        ObjectNode pledge = call.store.first("pledges", p -> reference.equals(Json.str(p, "externalReference")) && year.equals(Json.str(p, "year")));
        ObjectNode view = Json.obj();
        if (pledge != null) {
            view.put("jaar", year);
            view.put("bedrag", String.valueOf(pledge.path("amount").asInt(0)));
            view.put("maandverdeling", Json.str(pledge, "terms"));
            view.put("machtigingsbanknr", Json.str(pledge, "iban"));
        }
        return view;
    }

    /** PledgeSettingsOld: the latest campaign with the caller's pledge of the year before (deprecated). */
    private static Object oldPledgeSettings(Call call) {
        String reference = reference(call);
        ObjectNode settings = latestSettings(call);
        ObjectNode view = Json.pick(settings, "id", "name", "year", "defaultAmount", "showPrevious", "showProposal", "paymentTypes", "paymentTerms");
        String previousYear = String.valueOf(Integer.parseInt(Json.str(settings, "year")) - 1);
        ObjectNode previous = call.store.first("pledges", p -> reference.equals(Json.str(p, "externalReference")) && previousYear.equals(Json.str(p, "year")));
        if (previous != null) {
            ObjectNode old = view.putObject("previousPledge");
            old.put("jaar", previousYear);
            old.put("bedrag", String.valueOf(previous.path("amount").asInt(0)));
            old.put("maandverdeling", Json.str(previous, "terms"));
            old.put("machtigingsid", Json.str(previous, "paymentId"));
            old.put("machtigingsbanknr", Json.str(previous, "iban"));
        }
        return view;
    }

    /** Records the caller's pledge for the latest campaign (deprecated form: incassantId, amount, paymentType, terms, iban). */
    private static Object submitOldPledge(Call call) {
        String reference = reference(call);
        ObjectNode settings = latestSettings(call);
        if (!Json.str(settings, "_id").equals(call.field("incassantId"))) {
            throw HttpError.notFound();
        }
        if (call.body().path("amount").asInt(0) <= 0) {
            throw HttpError.badRequest("Please enter an amount.");
        }
        String year = Json.str(settings, "year");
        call.store.removeWhere("pledges", p -> reference.equals(Json.str(p, "externalReference")) && year.equals(Json.str(p, "year")));
        ObjectNode pledge = Json.pick(call.body(), "terms", "iban");
        pledge.put("pledgeId", Json.str(settings, "_id"));
        pledge.put("paymentId", call.field("paymentType"));
        pledge.put("amount", call.body().path("amount").asInt(0));
        pledge.put("community_id", call.param("cid"));
        pledge.put("externalReference", reference);
        pledge.put("year", year);
        call.store.insert("pledges", pledge);
        return null;
    }
}
