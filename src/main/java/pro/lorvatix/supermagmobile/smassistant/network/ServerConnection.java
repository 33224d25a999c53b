/*
 * Sends HTTP GET requests to the data-exchange server and reads its XML replies. Each request
 * first checks for an active network, then builds the URL from the base address and path and sends
 * it with an optional X-Store-ID header. Any non-200 response becomes an exception, carrying the
 * server's XML error text when there is one. The connection and the response stream stay in fields
 * until close or the next get, so callers read getInputStream between the two calls.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocation;
import pro.lorvatix.supermagmobile.smassistant.utils.SmTokenNotFoundException;

public class ServerConnection {

    /**
     * Connect timeout in milliseconds; only the connect phase is limited, as no read timeout is
     * set.
     */
    private static int TIMEOUT_CONNECT = 5_000;

    private final SmApplication mApplication;
    private final String mBaseAddress;

    private HttpURLConnection mConnection;
    private InputStream mInputStream;
    /**
     * Location sent as X-Store-ID; INVALID_LOCATION_ID means the header is left out.
     */
    private Integer mStoreIDForForward;

    /**
     * Length reported by the last response, which HttpURLConnection gives as -1 when unknown;
     * close resets it to 0.
     */
    private int mContentLength;
    public ServerConnection(SmApplication application) {
        mApplication = application;
        mBaseAddress = mApplication.getSmSettings().getFullHttpAddress();
        mStoreIDForForward = SmLocation.INVALID_LOCATION_ID;
        mContentLength = 0;
    }

    public ServerConnection(SmApplication application, String _baseAddress) {
        mApplication = application;
        mBaseAddress= _baseAddress;
        mStoreIDForForward = SmLocation.INVALID_LOCATION_ID;
        mContentLength = 0;
    }

    public ServerConnection(SmApplication application, String _baseAddress, Integer _locID) {
        mApplication = application;
        mBaseAddress= _baseAddress;
        mStoreIDForForward = _locID;
        mContentLength = 0;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public int getContentLength() {
        return mContentLength;
    }


    /**
     * May be called more than once. The stream field is cleared after closing, and a failure to
     * close the stream is ignored so the connection is still disconnected.
     */
    public void close() {
        mContentLength = 0;
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
            }
            mInputStream = null;
        }
        if (mConnection != null)
            mConnection.disconnect();
    }

    public void get(String dataPath, String contentType) throws Exception {
        checkInternetConnection();
        // Releases any previous response before opening a new one, since one instance holds one
        // connection at a time.
        close();

        URL url = new URL(getURL(dataPath));
        mConnection = (HttpURLConnection)url.openConnection();

        mConnection.setRequestProperty("Content-Type", contentType);
        // the store header is sent only when a store ID is set
        if(mStoreIDForForward != SmLocation.INVALID_LOCATION_ID)
            mConnection.setRequestProperty("X-Store-ID", mStoreIDForForward.toString());
        mConnection.setRequestMethod("GET");
        mConnection.setConnectTimeout(TIMEOUT_CONNECT);
        mConnection.connect();

        // The status is checked before getInputStream, so error replies become this class's
        // exceptions rather than the stream call's own IOException.
        handleError(mConnection.getResponseCode(), dataPath);
        mInputStream = mConnection.getInputStream();
        mContentLength = mConnection.getContentLength();

    }

    public String getDataString(String dataPath) throws Exception {
        get(dataPath,"text/xml; charset=utf-8");
        return readStream(mInputStream);
    }

    /**
     * Returns an empty string for a null stream. Otherwise each line gets a trailing newline, so
     * lines a and b separated by CRLF come back as "a\nb\n".
     */
    private static String readStream(InputStream is) throws IOException {
        if(is == null)
            return "";

        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(is, StandardCharsets.UTF_8))) {

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // drop a UTF-8 BOM at the start of the stream
                if(stringBuilder.length() == 0 && line.length() >= 1 && line.startsWith(UTF8_BOM))
                    line = line.substring(1);
                stringBuilder.append(line + "\n");
            }

            return stringBuilder.toString();
        }
    }

    public static final String UTF8_BOM = "\uFEFF";

    /**
     * Joins base and path with exactly one slash. With base srv, the paths a and /a both give
     * srv/a, while an empty path or / gives srv/. Throws when settings reject the base address.
     */
    private String getURL(String dataPath) throws Exception {
        if(!mApplication.getSmSettings().isCorrectHttpAddress(mBaseAddress))
            throw new Exception("Не задан адрес сервера обмена данными");

        String baseResult = mBaseAddress.endsWith("/") ? mBaseAddress : mBaseAddress + "/";

        if (dataPath.isEmpty())
            return baseResult;

        if (!dataPath.startsWith("/"))
            return baseResult + dataPath;

        return dataPath.length() > 1 ? baseResult + dataPath.substring(1) : baseResult;

    }

    private void checkInternetConnection() throws Exception {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager == null)
            throw new Exception("connectivityManager == null");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            checkInternetConnectionNew(connectivityManager);
        else
            checkInternetConnectionOld(connectivityManager);

    }

    private void checkInternetConnectionOld(ConnectivityManager connectivityManager) throws Exception {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null)
            throw new Exception("No default network is currently active");

        if (!activeNetwork.isConnected())
            throw new Exception("Network is not connected");

        if (!activeNetwork.isAvailable())
            throw new Exception("Network not available");
    }

    private void checkInternetConnectionNew(ConnectivityManager connectivityManager) throws Exception {
        Network activeNetwork = connectivityManager.getActiveNetwork();

        if (activeNetwork == null)
            throw new Exception("Network is null");

        NetworkCapabilities capability = connectivityManager.getNetworkCapabilities(activeNetwork);

        if (capability == null)
            throw new Exception("No default network is currently active");

        // The active network must offer a cellular, Wi-Fi, Ethernet or Bluetooth transport; any
        // other transport counts as unavailable.
        if (!(capability.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capability.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capability.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capability.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)))
            throw new Exception("Network not available");
    }

    /**
     * Only 200 passes. For codes of 300 and up, a non-empty parsed error message gets the request
     * path appended. It becomes SmTokenNotFoundException if it starts with Token not found, and a
     * plain Exception otherwise. Every other case, such as 204 or a 404 with no XML body, throws
     * with just the code.
     */
    private void handleError(int responseCode, String dataPath) throws Exception {
        if (responseCode == HttpURLConnection.HTTP_OK)
            return;

        if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            String errorXML = "";
            try {
                InputStream streamError = mConnection.getErrorStream();
                errorXML = readStream(streamError);
            } catch (Exception e) {
                // A failure to read the error body is only traced, and the exception with the
                // response code follows.
                mApplication.getTraceFile().appendError(e);
            }
            String errorText = parseErrorXml(errorXML);
            if (!errorText.isEmpty()) {
                errorText += "\nЗапрос: "+ dataPath;
                if (errorText.startsWith("Token not found"))
                    throw new SmTokenNotFoundException(errorText);

                throw new Exception(errorText);
            }
        }
        throw new Exception(String.format("Код ответа: %d", responseCode));
    }

    /**
     * Parses only bodies that start with an XML declaration. It returns the text of the error
     * child under root A, or an empty string when the body is not XML, A is missing or the
     * expression fails.
     */
    private String parseErrorXml(String errorXML) {
        if (errorXML.startsWith("<?xml")) {
            InputSource inputSource = new InputSource(new StringReader(errorXML));
            XPath xPath = XPathFactory.newInstance().newXPath();
            try {
                Object nodeX = xPath.evaluate("/A", inputSource, XPathConstants.NODE);
                if (nodeX != null)
                    return xPath.evaluate("error", nodeX);

            } catch (XPathExpressionException e) {
                mApplication.getTraceFile().appendError(e);
            }
        }
        return "";
    }

    /**
     * Stores the text of SETTINGS/VERSION/SUPERMAG; an empty value raises an exception and leaves
     * the stored version unchanged.
     */
    public void loadServerVersion() throws Exception {
        String dataXML = getDataString("settings/version.xml");

        InputSource inputSource = new InputSource(new StringReader(dataXML));
        XPath xPath = XPathFactory.newInstance().newXPath();
        Object node = xPath.evaluate("/SETTINGS/VERSION", inputSource, XPathConstants.NODE);

        String version = xPath.evaluate("SUPERMAG", node);

        if (version.isEmpty())
            throw new Exception("Не удалось прочитать версию сервера обмена данными");

        mApplication.getSmSettings().setServerVersion(version);
    }

    /**
     * The user name and password go into the request path inside quotes. When the reply has root
     * A, its FULLNAME and TOKEN are stored with the credentials; without A nothing is stored and
     * no exception is thrown.
     */
    public void loadToken(String userName, String password) throws Exception {
        String dataXML = getDataString("auth/frole=10704/user=\"" + userName + ":" + password  + "\"");
        InputSource inputSource = new InputSource(new StringReader(dataXML));
        XPath xPath = XPathFactory.newInstance().newXPath();
        Object nodeX = xPath.evaluate("/A", inputSource, XPathConstants.NODE);
        if (nodeX != null) {
            String fullName = xPath.evaluate("FULLNAME", nodeX);
            String token = xPath.evaluate("TOKEN", nodeX);
            mApplication.getSmSettings().setUser(userName, password, fullName, token);
        }
    }
}
