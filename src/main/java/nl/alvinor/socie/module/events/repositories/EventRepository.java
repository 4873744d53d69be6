/*
 * Fetches the events that repeat a given event from the events API and delivers them
 * asynchronously into a LiveData supplied by the caller. Each lookup has an Event overload that
 * takes the page and event ids from the event and passes them to the string overload, which builds
 * the service and enqueues the call. The same LiveData is returned at once, before the request
 * finishes.
 */
package nl.alvinor.socie.module.events.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.ApiClient;
import nl.alvinor.socie.data.EventApiService;
import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.repo.AbstractBaseRepository;
import nl.alvinor.socie.repo.callbacks.SocieListCallBack;
import retrofit2.Call;

public class EventRepository extends AbstractBaseRepository {

	public EventRepository(Context context) {
		super (context);
	}

	public MutableLiveData<List<Event>> getRepeatedEvents(MutableLiveData<List<Event>> result, String group_id, Event event)
	{
		return getRepeatedEvents (result, group_id, event.getPage_id(), event.get_id());
	}

	public MutableLiveData<List<Event>> getRepeatedEvents(MutableLiveData<List<Event>> result, String group_id, String page_id, String event_id)
	{
		EventApiService apiService = ApiClient.getInstance().create(EventApiService.class);

		// The request runs in the background, and the list callback is given the result holder to
		// fill when the response arrives.
		apiService.getRepeatedEvents (group_id, page_id, event_id)
				.enqueue (new SocieListCallBack<> (getContext(), result));

		return result;
	}

	public MutableLiveData<List<Event>> getRepeatedEventsPreview(MutableLiveData<List<Event>> result, String group_id, Event event)
	{
		return getRepeatedEventsPreview (result, group_id, event.getPage_id(), event.get_id());
	}

	public MutableLiveData<List<Event>> getRepeatedEventsPreview(MutableLiveData<List<Event>> result, String group_id, String page_id, String event_id)
	{
		EventApiService apiService = ApiClient.getInstance().create(EventApiService.class);
		Call<Event[]> call = apiService.getRepeatedEventsPreview(group_id, page_id, event_id);

		call.enqueue (new SocieCallback<Event[]> (getContext())
		{
			@Override
			public void onSuccess (Event[] rawEvents)
			{
				// The raw array is wrapped with List.of and passed through
				// EventHelper.setSelectedEvents with the requested event id before it is
				// published.
				result.setValue (EventHelper.setSelectedEvents(event_id, List.of(rawEvents)));
			}


			@Override
			public void onFailure()
			{
				super.onFailure();
				// The base failure handling runs first, then the holder is set to null so
				// observers see a distinct value when the request fails.
				result.setValue (null);
			}
		});

		return result;
	}

}
