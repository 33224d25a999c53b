/*
 * Base for reports: readData passes each element of the fetched array to the subclass's setData in
 * order. IsExpired treats a report as stale when it has never been fetched or when its last
 * successful fetch is older than the expiration window.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import org.json.JSONArray;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDateTime;
import pro.lorvatix.supermagmobile.smassistant.utils.SmJSONObject;

public abstract class InfoObjectRep extends InfoObject {

	private static String REP_DIRECTORY = "reps";
	// "дата актуальности" 45 секунд
	private static int REPORT_EXPIRATION_SECONDS = 45;


	public InfoObjectRep(String objectID) {
		super(objectID, REP_DIRECTORY);
	}

	public InfoObjectRep(String objectID, Integer nStoreIDForForward) {
		super(objectID, REP_DIRECTORY, nStoreIDForForward);
	}

	// реализации получения данных отчетов отличаются только заполнением набора данных
	@Override
	protected void readData(SmApplication smApplication) throws Exception {
		JSONArray jsonArray =
				getJsonArray(smApplication);
		if (null != jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				setData(new SmJSONObject(jsonArray.getJSONObject(i)));
			}
		}
	}

	public boolean IsExpired() {
		SmDateTime lastRefreshTime = getLastRefreshTime();
		if (lastRefreshTime == null) {
			return true;
		} else {
			// E.g. a report refreshed at 12:00:00.000 stays fresh through 12:00:45.000 and is
			// expired from the next millisecond.
			return (  lastRefreshTime.getValue().getTime()
					+ REPORT_EXPIRATION_SECONDS * 1000
						< System.currentTimeMillis());
		}
	}

	protected abstract void setData(SmJSONObject jsonobject) throws Exception;
}
