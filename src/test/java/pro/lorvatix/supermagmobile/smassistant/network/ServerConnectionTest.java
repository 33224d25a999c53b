/*
 * Checks ServerConnection.getDataString against the server and against a socket answered by hand.
 * The base address and the path are joined whatever slashes they carry, and an address with no
 * host fails with its own message. An error the server sends as XML becomes the exception text
 * with the request appended, and a token error is raised as SmTokenNotFoundException. An HTTP
 * error with no XML body yields only its status code.
 */
package pro.lorvatix.supermagmobile.smassistant.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import pro.lorvatix.supermagmobile.smassistant.AppTestCase;
import pro.lorvatix.supermagmobile.smassistant.utils.SmTokenNotFoundException;

public class ServerConnectionTest extends AppTestCase {

    private String address() {
        return "http://" + server.getHost() + ":" + port();
    }

    @Test
    public void testAddressAndPathJoinWithOneSlash() throws Exception {
        assertTrue(new ServerConnection(app(), address()).getDataString("settings/version.xml").contains(">4.1.2.318<"));
        // A trailing slash on the address and a leading one on the path still reach the same
        // version file, so the extra slash is dropped when they are joined.
        assertTrue(new ServerConnection(app(), address() + "/").getDataString("/settings/version.xml").contains(">4.1.2.318<"));
        Exception noAddress = assertThrows(Exception.class,
                () -> new ServerConnection(app(), "http://").getDataString("settings/version.xml"));
        assertEquals("Не задан адрес сервера обмена данными", noAddress.getMessage());
    }

    @Test
    public void testErrorXmlReachesTheException() {
        ServerConnection connection = new ServerConnection(app(), address());
        Exception error = assertThrows(Exception.class, () -> connection.getDataString("settings/none.xml"));
        assertFalse(error instanceof SmTokenNotFoundException);
        // The server's message is followed by a newline, then Запрос: and the path.
        assertEquals("Неизвестный запрос: settings/none.xml\nЗапрос: settings/none.xml", error.getMessage());

        String path = "out/json/IOSMIOSTORELOCATIONS/token=\"old\"";
        // A rejected token gets its own exception type, and its message still ends with the
        // request path.
        Exception token = assertThrows(SmTokenNotFoundException.class, () -> connection.getDataString(path));
        assertTrue(token.getMessage().startsWith("Token not found"));
        assertTrue(token.getMessage().endsWith("\nЗапрос: " + path));
    }

    @Test
    public void testErrorWithoutXmlGivesTheStatus() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, with a backlog of one
        // connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread reply = new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Reads request lines up to the blank line that ends the headers before it
                    // answers.
                    while (!request.readLine().isEmpty()) { }
                    // A 502 with a four-byte plain-text body and Connection: close, so there is no
                    // XML for the client to read.
                    socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 4\r\nConnection: close\r\n\r\ndown"
                            .getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the assertion below tells
                }
            });
            reply.start();
            String address = "http://" + server.getHost() + ":" + listener.getLocalPort();
            Exception error = assertThrows(Exception.class,
                    () -> new ServerConnection(app(), address).getDataString("settings/version.xml"));
            // With no error XML, the message is just the response code.
            assertEquals("Код ответа: 502", error.getMessage());
            // The join waits for the reply thread to close its socket before the listener is
            // closed.
            reply.join();
        }
    }
}
