// Stand-in for the IP-location service (GET LocationServ/getLocation, bizName DADS): places the caller's address in the ranges of ip-locations.csv beside it.
package localserver;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * Answers the caller's location as JSON, AES/CBC encrypted and Base64 encoded the way LocationUtils decrypts it;
 * an address that no range holds gets 404.
 */
public class LocationEndpoint implements LocalServer.Endpoint {
    public static final String PATH = "/LocationServ/getLocation";

    private final List<BigInteger[]> ranges = new ArrayList<>();
    private final List<JsonObject> locations = new ArrayList<>();

    public static LocalServer register(LocalServer server) throws IOException {
        return server.handle(PATH, new LocationEndpoint());
    }

    private LocationEndpoint() throws IOException {
        InputStream in = LocationEndpoint.class.getResourceAsStream("ip-locations.csv");
        if (in == null) {
            throw new IOException("ip-locations.csv not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] header = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split(",", -1);
                if (header == null) {
                    header = cells;
                    continue;
                }
                JsonObject location = new JsonObject();
                for (int i = 2; i < header.length; i++) {
                    location.addProperty(header[i].trim(), cells[i].trim());
                }
                ranges.add(new BigInteger[]{number(cells[0].trim()), number(cells[1].trim())});
                locations.add(location);
            }
        }
    }

    @Override
    public LocalServer.Reply serve(String method, Map<String, String> params, Map<String, String> headers, String remoteAddress, String body) throws Exception {
        BigInteger address = number(remoteAddress);
        for (int i = 0; i < ranges.size(); i++) {
            BigInteger[] range = ranges.get(i);
            if (address.compareTo(range[0]) >= 0 && address.compareTo(range[1]) <= 0) {
                return new LocalServer.Reply(200, LocalServer.encrypt(locations.get(i).toString()));
            }
        }
        return new LocalServer.Reply(404, "no location for " + remoteAddress);
    }

    /** an address as a number; IPv6 numbers are offset past every IPv4 one so the two families never share a range */
    private static BigInteger number(String address) throws IOException {
        byte[] bytes = InetAddress.getByName(address).getAddress();
        BigInteger n = new BigInteger(1, bytes);
        return bytes.length == 4 ? n : n.add(BigInteger.ONE.shiftLeft(32));
    }

}
