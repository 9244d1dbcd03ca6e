// Stand-in for the HTTP client's protocol list: the ALPN names of the protocols, without HTTP/1.0, which ALPN does not name.
package net.selladex;

import java.util.ArrayList;
import java.util.List;

public final class AlpnProtocols {
    private AlpnProtocols() {
    }

    public static List names(List protocols) {
        List<String> names = new ArrayList<>();
        for (Object protocol : protocols) {
            String name = protocol.toString();
            if (!"http/1.0".equals(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
