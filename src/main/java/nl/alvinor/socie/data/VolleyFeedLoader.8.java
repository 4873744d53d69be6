package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.act.ActCheckout;
import nl.alvinor.socie.act.ActDetailPledge;
import nl.alvinor.socie.act.ActPledgeConfirm;
import nl.alvinor.socie.act.ActPledgeConfirmOld;
import nl.alvinor.socie.act.tennis.TennisSearchFragment;
import nl.alvinor.socie.act.tennis.TennisSearchSettingsFragment;
import nl.alvinor.socie.fragment.FragmentBarTab;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.pledges.Pledge;
import nl.alvinor.socie.model.pledges.PledgeOld;
import nl.alvinor.socie.model.pledges.PledgeSettings;
import nl.alvinor.socie.model.pledges.PledgeSettingsOld;
import nl.alvinor.socie.model.post.OldPostBodyScipio;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.model.post.PostBodyScipio;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsGuestsInfoResponse;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilServer;

public class VolleyFeedLoader {

    // Queue all outgoing HTTP requests
    private static RequestQueue volleyRequestQueue;

    // Headers to add to each request
    private Map<String, String> headers;
    private String community_id;

    // Generic result listener
    private Object listener;

    // Generic result listener
    public interface VolleyFeedListener<E> {

        void onResponse(E response);
        void onRequestFailed(int requestType, ErrorMessage errorMessage);

    }

    // MODULE REQUESTS //////////////////////////////////////////////////////////////////////////////

    public void getTennisCourtGuestsInfo(String module_id) {

        // Module url
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/modules/" +
                module_id +
                "/allunited_tennis_courts/guests_info";

        // Create the request
        GsonRequest<AllUnitedTennisCourtsGuestsInfoResponse> volleyRequest = new GsonRequest<>(
                url,
                AllUnitedTennisCourtsGuestsInfoResponse.class,
                headers,
                new VolleyFeedLoader.SocieResponseListener<>(),
                resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public void getTennisCourtReservation(String type, String tennisCourtReservationId) {

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/reservations/" +
                tennisCourtReservationId;

        // Create the request
        GsonRequest<TennisCourtReservation> volleyRequest = new GsonRequest<>(
                url,
                TennisCourtReservation.class,
                headers,
                resultTennisCourtReservation(),
                resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisCourtReservation> resultTennisCourtReservation() {
        return (TennisCourtReservation feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the feed data to the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<TennisCourtReservation>) listener).onResponse(feedResult);
            }
        };
    }

    @SuppressWarnings({"unchecked", "RedundantSuppression"})
    public void getTennisCourtReservations(String type) {

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/my_reservations";

        // Create the request
        GsonRequest<TennisCourtReservation[]> volleyRequest = new GsonRequest<>(
                url,
                TennisCourtReservation[].class,
                headers,
                resultTennisCourtReservations(),
                resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisCourtReservation[]> resultTennisCourtReservations() {
        return (TennisCourtReservation[] feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the feed data to the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<TennisCourtReservation[]>) listener)
                        .onResponse(feedResult);
            }
        };
    }

    public void postTennisCourtReservation(AllUnitedTennisCourtsReservationPostInput reservation) {

        // Get the type of module to load
        String type = "ALLUNITED_COURTS_RESERVATIONS";

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/reservations/";

        // Make the post request
        try {
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(
                            Request.Method.POST, url, Void.class, headers,
                            reservation,
                            new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    public void patchTennisCourtReservation(String reservationId, AllUnitedTennisCourtsReservationPatchInput patch) {

        // Get the type of module to load
        String type = "ALLUNITED_COURTS_RESERVATIONS";

        // Find the module
        Module module = DataController.getInstance().getModuleByType(type);

        // Fast escape if the module does not exists
        if (module == null) { return; }

        // Module url
        String url = UtilServer.getHost() + "v2/app/communities/" +
                community_id + "/modules/" + module.get_id() +
                "/allunited_tennis_courts/reservations//" +
                reservationId;

        // Make the patch request
        try {
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(
                            Request.Method.PATCH, url, Void.class, headers,
                            patch,
                            new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    public void deleteTennisCourtReservation(String reservationId, String externalReference) {

        String url = UtilServer.getHost() +
                "communities/" +
                community_id +
                "/tennis_court_reservation_delete";

        // Add params to URL
        url = UtilServer.addUrlParam(url, "reservationId", reservationId);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);

        // Make the request
        GsonRequest<Void> volleyRequest = new GsonRequest<>(
                url,
                Void.class,
                headers,
                resultTennisCourtReservationDelete(),
                resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Void> resultTennisCourtReservationDelete() {
        return feedResult -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "TennisCourtReservation deleted");

            // Return the feed data to the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<Void>) listener).onResponse(feedResult);
            }

        };
    }

    public void getTennisSearchAvailability() {

        // URL to fetch the tennis availability from
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability";

        // Send a Post body
        PostBodyAllUnited postBody = new PostBodyAllUnited();

        // Get the external reference
        postBody.externalReference = DataController.getInstance()
                .getUserMembershipExternalReference();

        try {
            // Request the tennis availability via Volley
            GsonRequest<TennisSearchAvailability> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url,
                            TennisSearchAvailability.class,
                            headers,
                            postBody,
                            resultGetTennisSearchAvailability(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisSearchAvailability> resultGetTennisSearchAvailability() {
        return (TennisSearchAvailability feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "TennisSearchAvailability fetched");

            // Save to data controller
            DataController.getInstance().setTennisSearchAvailability(feedResult);

            // Return the data to the tennis search fragment
            if (listener.getClass() == TennisSearchFragment.class) {

                TennisSearchFragment fragment = (TennisSearchFragment) listener;
                fragment.onTennisSearchAvailabilityResult(feedResult);

            } else if (listener.getClass() == TennisSearchSettingsFragment.class) {

                TennisSearchSettingsFragment fragment = (TennisSearchSettingsFragment) listener;
                fragment.onTennisSearchAvailabilityResult(feedResult);

            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<TennisSearchAvailability>) listener).onResponse(feedResult);
            }
        };
    }

    public void setTennisSearchAvailabilityEdit(TennisSearchAvailability availability) {

        // Send the tennis availability to the sever
        String url = UtilServer.getHost() +
                "communities/" +
                community_id +
                "/tennis_player_availability_edit";

        try {
            // Make the post request
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(
                            Request.Method.POST,
                            url,
                            Void.class,
                            headers,
                            availability,
                            resultGetTennisSearchAvailabilityEdit(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Void> resultGetTennisSearchAvailabilityEdit() {
        return feedResult -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "TennisSearchAvailabilityEdit fetched");

            // Return the data to the tennis search settings fragment
            if (listener.getClass() == TennisSearchSettingsFragment.class) {
                TennisSearchSettingsFragment fragment = (TennisSearchSettingsFragment) listener;
                fragment.onTennisSearchAvailabilityEditResult();
            }

        };
    }

    public void getTennisSearchPlayers(TennisSearchRequest request) {

        // URL to search the tennis players from
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/allunited_tennis_buddy/search";

        try {
            // Make the post request
            GsonRequest<TennisSearchResponse[]> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url, TennisSearchResponse[].class,
                            headers, request,
                            resultGetTennisSearchPlayers(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<TennisSearchResponse[]> resultGetTennisSearchPlayers() {
        return (TennisSearchResponse[] feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched: " + feedResult.length);

            // Return the data to the tennis search fragment
            if (listener.getClass() == TennisSearchFragment.class) {
                TennisSearchFragment fragment = (TennisSearchFragment) listener;
                fragment.onTennisSearchPlayersResult(java.util.Arrays.asList(feedResult));
            }

        };
    }

    public void getUpcomingMatches(String module_id) {

        // Module url
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/modules/" +
                module_id + "/allunited_matches/upcoming";

        // Module specific request
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> volleyRequest = new GsonRequest<>(
                url,
                AllUnitedTeam.AllUnitedTeamMatch[].class,
                headers,
                new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    public void getPlayedMatches(String module_id) {

        // Module url
        String url = UtilServer.getHost() +
                "v2/app/communities/" +
                community_id +
                "/modules/" +
                module_id + "/allunited_matches/played";

        // Module specific request
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> volleyRequest = new GsonRequest<>(
                url,
                AllUnitedTeam.AllUnitedTeamMatch[].class,
                headers,
                new VolleyFeedLoader.SocieResponseListener<>(), resultErrorListener(url)
        );

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    public void getPledgeSettings() {

        // URL to fetch the pledges from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledges";

        url += "?externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the pledge settings via Volley
        GsonRequest<PledgeSettings[]> volleyRequest =
                new GsonRequest<>(url,
                        PledgeSettings[].class,
                        headers,
                        resultPledgeSettings(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<PledgeSettings[]> resultPledgeSettings() {
        return (PledgeSettings[] feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched: " + feedResult.length);

            // Save to data controller
            DataController.getInstance().setPledgeSettings(Arrays.asList(feedResult));

            // Return the data to the pledges fragment
            if (listener.getClass() == FragmentPledges.class) {
                FragmentPledges fragment = (FragmentPledges) listener;
                fragment.onPledgeSettingsResult(Arrays.asList(feedResult));
            }

        };
    }

    public void getPledgeCurrent(String pledgeId) {

        // URL to fetch the pledge from
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";

        // Add query
        url += "?pledgeId=" +
                pledgeId + "&externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the pledge via Volley
        GsonRequest<Pledge> volleyRequest =
                new GsonRequest<>(url,
                        Pledge.class,
                        headers,
                        resultPledgeCurrent(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Pledge> resultPledgeCurrent() {
        return (Pledge feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the detail pledge or the pledges fragment
            if (listener.getClass() == ActDetailPledge.class) {

                ActDetailPledge act = (ActDetailPledge) listener;
                act.onPledgeResult(feedResult);

            } else if (listener.getClass() == FragmentPledges.class) {

                FragmentPledges fragment = (FragmentPledges) listener;
                fragment.onPledgeResult(feedResult);

            }

        };
    }

    public void getPledgePrevious(String pledgeId) {

        // URL to fetch the previous pledge from
        String url = UtilServer.getHost() +
                "communities/" +
                community_id + "/pledges/pledge_previous";

        url += "?pledgeId=" +
                pledgeId + "&externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the previous pledge via Volley
        GsonRequest<Pledge> volleyRequest =
                new GsonRequest<>(url,
                        Pledge.class,
                        headers,
                        resultPledgePrevious(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Pledge> resultPledgePrevious() {
        return (Pledge feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the detail pledge
            if (listener.getClass() == ActDetailPledge.class) {

                ActDetailPledge act = (ActDetailPledge) listener;
                act.onPledgePreviousResult(feedResult);

            }

        };
    }

    public void getPledgeSubmit(String pledgeId, String year, String externalReference,
                                int amount, String paymentId, String terms, String iban) {

        // URL to submit the pledge to
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledges/pledge";

        PostBodyScipio postBody = new PostBodyScipio();
        postBody.pledgeId = pledgeId;
        postBody.year = year;
        postBody.externalReference = externalReference;
        postBody.amount = amount;
        postBody.paymentId = paymentId;
        postBody.terms = terms;
        postBody.iban = iban;

        try {
            // Submit the pledge via Volley
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url,
                            Void.class,
                            headers,
                            postBody,
                            resultPledgeSubmit(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Void> resultPledgeSubmit() {
        return (Void feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "Pledge submit completed");

            // Return the result to the pledge confirm activity
            if (listener.getClass() == ActPledgeConfirm.class) {
                ActPledgeConfirm act = (ActPledgeConfirm) listener;
                act.onChurchPledgeSubmitResult();
            }

        };
    }

    @Deprecated
    public void getPledge() {

        // URL to fetch the pledge from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledge";

        url += "?externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the church pledge via Volley
        GsonRequest<PledgeOld> volleyRequest =
                new GsonRequest<>(url,
                        PledgeOld.class,
                        headers,
                        resultPledge(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    @Deprecated
    private Response.Listener<PledgeOld> resultPledge() {
        return (PledgeOld feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the church pledge fragment
            if (listener.getClass() == FragmentPledge.class) {
                FragmentPledge fragment = (FragmentPledge) listener;
                fragment.onChurchPledgeResult(feedResult);
            }

        };
    }

    @Deprecated
    public void getPledgePrev() {

        // URL to fetch the previous pledge from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledge_previous";

        url += "?externalReference=" +
                DataController.getInstance().getUserMembershipExternalReference();

        // Request the previous church pledge via Volley
        GsonRequest<PledgeSettingsOld> volleyRequest =
                new GsonRequest<>(url,
                        PledgeSettingsOld.class,
                        headers,
                        resultPledgePrev(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    @Deprecated
    private Response.Listener<PledgeSettingsOld> resultPledgePrev() {
        return (PledgeSettingsOld feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the data to the church pledge fragment
            if (listener.getClass() == FragmentPledge.class) {
                FragmentPledge fragment = (FragmentPledge) listener;
                fragment.onChurchPledgePreviousResult(feedResult);
            }

        };
    }

    @Deprecated
    public void getPledgeSubmitOld(String incassantId, String externalReference,
                                   int amount, String paymentType, String terms, String iban) {

        // URL to submit the pledge to
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/pledge";

        OldPostBodyScipio postBody = new OldPostBodyScipio();
        postBody.incassantId = incassantId;
        postBody.externalReference = externalReference;
        postBody.amount = amount;
        postBody.paymentType = paymentType;
        postBody.terms = terms;
        postBody.iban = iban;

        try {
            // Submit the pledge via Volley
            GsonRequest<Void> volleyRequest =
                    new GsonRequest<>(Request.Method.POST,
                            url,
                            Void.class,
                            headers,
                            postBody,
                            resultPledgeSubmitOld(),
                            resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    @Deprecated
    private Response.Listener<Void> resultPledgeSubmitOld() {
        return (Void feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "PledgeSettingsOld submit completed");

            // Return the result to the pledge confirm activity
            if (listener.getClass() == ActPledgeConfirmOld.class) {
                ActPledgeConfirmOld act = (ActPledgeConfirmOld) listener;
                act.onChurchPledgeSubmitResultOld();
            }

        };
    }

    public void registerEvent(String eventId, String membershipId, String category, String comment) {

        // URL to (un)register for the event
        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + eventId + "/register";

        // Send POST body
        PostBody postBody = new PostBody();
        postBody.membership_id = membershipId;
        postBody.category = category;
        postBody.register = category != null;
        postBody.comment = comment;

        try {
            // Make the post request
            GsonRequest<Object> volleyRequest =
                    new GsonRequest<>(Request.Method.POST, url, Object.class, headers,
                            postBody,
                            resultRegisterEvent(), resultErrorListener(url));

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Object> resultRegisterEvent() {
        return newObject -> {

            // Show data in logcat
            Log.i("VolleyFeedLoader", "Event (un)registration done");

            // Notify the listener
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<Payment>) listener).onResponse(null);
            }

        };
    }

    public void getMembershipPayment(String paymentId) {

        // Fast escape if the user doesn't have a membership
        if (DataController.getInstance().getMeMembership() == null) { return; }

        // URL to fetch the payment from
        String url = UtilServer.getHost() + "communities/" +
                community_id + "/memberships/" +
                DataController.getInstance().getMeMembership().get_id() + "/payments/" + paymentId;

        // Request the payment via Volley
        GsonRequest<Payment> volleyRequest =
                new GsonRequest<>(url,
                        Payment.class,
                        headers,
                        resultMembershipPayment(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<Payment> resultMembershipPayment() {
        return (Payment feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", "Payment fetched");

            // Return the data to the checkout activity
            if (listener.getClass() == ActCheckout.class) {
                ((ActCheckout)listener).onMembershipPaymentResult(feedResult);
            }

        };
    }

    public void getUSCBarTab(String debi, String guid) {

        // Strip the brackets from the guid
        guid = guid.replace("{", "");
        guid = guid.replace("}", "");

        // Bar tab server url
        String url = "http://bartab-server.example:8080//DebtorTransactions/api/DebtorTransactions/TransAction/20/_DEBI_/_GUID_/?type=json";
        url = url.replace("_DEBI_", debi);
        url = url.replace("_GUID_", guid);

        // Request the feed via Volley
        GsonRequest<BarTab> volleyRequest =
                new GsonRequest<>(url,
                        BarTab.class,
                        headers,
                        resultUSCBarTab(),
                        resultErrorListener(url));

        // Send the request
        volleyRequestQueue.add(volleyRequest);

    }

    // API Result listeners //////////////////////////////////////////////////////////////////////////

    private Response.Listener<BarTab> resultUSCBarTab() {
        return (BarTab feedResult) -> {

            // Show data in logcat
            Log.d("VolleyFeedLoader", feedResult.getClass().getSimpleName() + " fetched");

            // Return the feed data to the bar fragment
            if (listener.getClass() == FragmentBarTab.class) {
                FragmentBarTab fragment = (FragmentBarTab) listener;
                fragment.onBarTabResult(feedResult);
            }

        };
    }

    public void uploadFile(byte[] fileData, String subdirectory, String fileName, String fileType) {

        // Fast escape if the current user doesn't have a membership
        if (DataController.getInstance().getMeMembership() == null) { return; }

        // URL to upload the file to
        String dir = "communities/" + community_id + "/" + subdirectory + "/";
        String url = UtilServer.getHost() + "communities/" + community_id + "/amazon_files";

        if (DataController.getInstance().getMeMembership() == null) { return; }

        // Add params to URL
        url = url + "?path=" + dir;
        url = url + "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

        try {
            // Make the post request
            MultipartRequest volleyRequest =
                    new MultipartRequest(Request.Method.POST,
                            url, headers,
                            onUploadFileResult(),
                            resultErrorListener(url),
                            fileData,
                            fileName,
                            fileType,
                            false);

            // Send the request
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }

    }

    @SuppressWarnings("RedundantSuppression")
    private class SocieResponseListener<T> implements Response.Listener<T> {

        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(T data) {

            if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {

                // Cast the response between class and interface
                ((VolleyFeedLoader.VolleyFeedListener<T>) listener).onResponse(data);

            }

        }

    }

}
