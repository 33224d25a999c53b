/*
 * Base for objects fetched from the server as JSON. Subclasses supply query parameters and
 * parsing, while this class builds the request path, handles the login token and extracts the
 * payload array. read runs clear, readData and finishRead in that order, and report subclasses
 * implement readData through getJsonArray. A successful fetch records its start time as the last
 * refresh time, which drives expiry. Failures are logged and rethrown wrapped in RuntimeException.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.network.ServerConnection;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDate;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDateTime;
import pro.lorvatix.supermagmobile.smassistant.utils.SmTokenNotFoundException;

public class InfoObject {
	protected final String QUERY_SEPARATOR = "/";
	/**
	 * Prefixed to the object ID for both the request path and the reply key, e.g. SMIOINCOMES
	 * becomes IOSMIOINCOMES.
	 */
	private final String mObjectType = "IO";
	private final String mObjectID;
	private final String mDirectoryName;
	private SmDateTime mLastRefreshTime;
	private String mErrorMessage;
	/**
	 * Passed to ServerConnection unchanged.
	 */
	private Integer mStoreIDForForward = SmLocation.INVALID_LOCATION_ID;

	public InfoObject(String objectID, String dirName) {
		mObjectID = objectID;
		mDirectoryName = dirName;
	}

	public InfoObject(String objectID, String dirName, Integer nStoreIDForForward) {
		mObjectID = objectID;
		mDirectoryName = dirName;
		mStoreIDForForward = nStoreIDForForward;
	}

	/* "абстрактные" методы, только переопределенные возвращают нужные строки */
	protected String[] getJsonParams(SmSettings settings) { return null; }
	protected void clear() {}
	protected void readData(SmApplication application) throws Exception{}
	protected void finishRead() {}

	/**
	 * Becomes true after the first successful fetch, since only getJsonContentFromServer sets the
	 * refresh time and nothing here clears it.
	 */
	public boolean isIncrementalLoad() {
		return mLastRefreshTime != null;
	}

	public SmDateTime getLastRefreshTime() {
		return mLastRefreshTime;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String sErrorMessage) {
		mErrorMessage = sErrorMessage;
	}

	protected String getObjectID() {
		return mObjectID;
	}

	private String getFullName() {
		return mObjectType + mObjectID;
	}

	// Путь к директории для хранения файла
	private File getCurrentDir(Context context) {
		String subDirectory = context.getFilesDir().getAbsolutePath() + File.separator + mDirectoryName;
		File dir = new File(subDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	// Чтобы отчеты были отдельны, можно переопределить, например, вернуть mObjectID + "_" + mDate.toString() + ".txt"
	protected String getCurrentFileName() {
		return mObjectID + ".txt";
	}

	private File getCurrentFile(Context context) {
		return new File(getCurrentDir(context), getCurrentFileName());
	}

	/* форматируем свойства объекта в параметры запросов */
	public String toJsonParam(String strParamName, String strParamValue) {
		return strParamName + "=" + "\"" + (strParamValue==null || strParamValue.isEmpty() ? "" : strParamValue) + "\"";
	}
	public String toJsonParam(String strParamName, SmDate date) {
		return toJsonParam(strParamName, date.toString());
	}
	public String toJsonParam(String strParamName, SmDateTime datetime) {
		return toJsonParam(strParamName, datetime.toString());
	}
	public String toJsonParam(String strParamName, Long lParamValue) {
		return strParamName + "=" + lParamValue.toString();
	}
	public String toJsonParam(String strParamName, Integer nParamValue) {
		return strParamName + "=" + nParamValue.toString();
	}

	/**
	 * Any exception from the three steps is written to the trace file and rethrown unchecked, even
	 * though the method declares Exception.
	 */
	public void read(SmApplication smApplication) throws Exception {
		try {
			clear();
			readData(smApplication);
			finishRead();
		} catch (Exception e) {
			smApplication.getTraceFile().appendError(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Joins the parameters with "/" and adds a leading "/", e.g. pLocID=5 and pIncomesMode=1
	 * become /pLocID=5/pIncomesMode=1, ready to append after the token segment. No parameters give
	 * an empty string.
	 */
	private String getJsonParamsLine(SmSettings settings) {
		String[] jsonParams = getJsonParams(settings);
		if (null == jsonParams)
			return "";
		String result = "";
		for (String param:jsonParams) {
			if(result.length() > 0) result = result + QUERY_SEPARATOR;
			result = result + param;
		}
		if (!result.isEmpty() && !result.startsWith("/")) result = "/" + result;
		return result;
	}

	private final static int LOGIN_TRIES_COUNT = 4;
	private String getJsonContentFromServer(SmApplication smApplication) throws Exception {
		String sResult;
		SmDateTime reportTime = new SmDateTime();
		ServerConnection connectionToService = null;
		try {
			String strConnectionString = smApplication.getSmSettings().getFullHttpAddress();
			connectionToService = new ServerConnection(smApplication, strConnectionString, mStoreIDForForward);
			String jsonParamsLine = getJsonParamsLine(smApplication.getSmSettings());
			int loginTries = 1;
			for ( ; ; ) {
				try {
					if (loginTries > LOGIN_TRIES_COUNT) {
						sResult = "";
						break;
					}
					// The path has the form
					// out/json/IOSMIOSTORELOCATIONS/token="<token>"/pOnlyActive="1"/pOnlyLocal="1".
					sResult = connectionToService.getDataString("out/json/" + getFullName() + QUERY_SEPARATOR +
							getTokenParam(smApplication.getSmSettings(), connectionToService)
							+ jsonParamsLine);
					break;
				}
				catch (SmTokenNotFoundException tokenException) {
					if (loginTries == LOGIN_TRIES_COUNT)
						throw new Exception("Токен не обнаружен", tokenException);
					else if (loginTries > 1) {
						Thread.sleep(500);
					}
					connectionToService.loadToken(smApplication.getSmSettings().getUser().getLogin(),
							smApplication.getSmSettings().getUser().getPassword());
					loginTries++;
				}
			}
		} finally {
			if (connectionToService != null) {
				connectionToService.close();
			}
		}
		// Stamped with the time captured before the request, and only when no exception escaped.
		mLastRefreshTime = reportTime;
		return sResult;
	}

	/**
	 * Loads a token first when the stored one is empty; with no user set, this throws before any
	 * request is sent.
	 */
	private String getTokenParam(SmSettings settings, ServerConnection connection) throws Exception {
		if (settings.IsEmptyUser()) {
			throw new Exception("Не указан сотрудник");
		} else {
			if (settings.getUser().getToken().isEmpty()) {
				connection.loadToken(settings.getUser().getLogin(), settings.getUser().getPassword());
			}
		}
		return toJsonParam("token", settings.getUser().getToken());
	}

	public JSONArray getJsonArray(SmApplication smApplication) throws Exception {
		mErrorMessage = "";
		/* Return null if the reply has no such array */
		JSONObject jsonServerReply;
		try {
			String sJsonContent = getJsonContentFromServer(smApplication);
			jsonServerReply = new JSONObject(sJsonContent);
			// org.json's getJSONObject and getJSONArray throw when PACKAGE or POSTOBJECT is
			// missing, so that case reaches the catch below instead of returning null.
			JSONObject jsonPackage = jsonServerReply.getJSONObject("PACKAGE");
			JSONArray jsonPostObject = jsonPackage.getJSONArray("POSTOBJECT");
			if (jsonPostObject.length() > 0) {
				JSONObject jsonPostObject0 = jsonPostObject.getJSONObject(0);
				if (null != jsonPostObject0) {
					// берется с учетом типа "IO"
					String fullObjectName = getFullName();
					if (!jsonPostObject0.isNull(fullObjectName)) {
						JSONObject jsonInfoObject = jsonPostObject0.getJSONObject(fullObjectName);
						if (null != jsonInfoObject) {
							if (!jsonInfoObject.isNull(mObjectID)) {
								return jsonInfoObject.getJSONArray(mObjectID);
							}
						}
					}
				}
			}
			return null;
		}
		catch (Exception e) {
			mErrorMessage = e.getMessage();
			throw new RuntimeException(e);
		}
	}

}
