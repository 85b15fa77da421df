package net.raltevel.intro.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The README start: runs the app in Robolectric and plays the typed steps from the file named by
 * the system property "steps", one a line. Not a test: surefire runs it only when named.
 *
 *   tap ID | longtap ID | tapat X Y | taptext TEXT | type ID TEXT | enter ID | leave ID
 *   row LIST N | swipe LIST N | swipe ID | scroll LIST | back | wait [MS] | reopen | screen | shot FILE.png
 *   push JSON | notification | contact NAME (adds it to the device's address book)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        Device device = new Device().open();
        int opened = report(device, 0);
        List<String> shown = device.notifications();
        BufferedReader steps = new BufferedReader(new FileReader(System.getProperty("steps", "steps.txt")));
        String line;
        while ((line = steps.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", line.startsWith("push") ? 2 : 3);
            try {
                switch (w[0]) {
                    case "tap": device.tap(w[1]); break;
                    case "longtap": device.longTap(w[1]); break;
                    case "tapat": device.tapAt(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                    case "taptext": device.tapText(line.substring(7).trim()); break;
                    case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": device.enter(w[1]); break;
                    case "leave": device.leave(w[1]); break;
                    case "row": device.tapRow(w[1], Integer.parseInt(w[2])); break;
                    case "swipe": if (w.length > 2) device.swipeRow(w[1], Integer.parseInt(w[2])); else device.swipe(w[1]); break;
                    case "scroll": device.scrollToEnd(w[1]); break;
                    case "back": device.back(); break;
                    case "wait": device.pause(w.length > 1 ? Long.parseLong(w[1]) : 1000); break;
                    case "reopen": device.reopen(null); break;
                    case "screen": System.out.print(device.screen()); break;
                    case "shot": device.screenshot(w[1]); break;
                    case "push": device.push(extras(w[1])); break;
                    case "notification": device.tapNotification(); break;
                    case "contact": device.addContact(line.substring(7).trim()); break;
                    default: System.out.println("unknown step: " + w[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("step failed: " + e);
            }
            opened = report(device, opened);
            List<String> notes = device.notifications();
            for (String note : notes) {
                if (!shown.contains(note)) {
                    System.out.println("device notifies: " + note);
                }
            }
            shown = notes;
        }
        steps.close();
    }

    /** A push's extras from a JSON object: text as it is, anything else as its JSON. */
    private static Map<String, String> extras(String json) throws IOException {
        Map<String, String> extras = new LinkedHashMap<String, String>();
        Iterator<Map.Entry<String, JsonNode>> fields = new ObjectMapper().readTree(json).fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> f = fields.next();
            extras.put(f.getKey(), f.getValue().isTextual() ? f.getValue().asText() : f.getValue().toString());
        }
        return extras;
    }

    private static int report(Device device, int seen) {
        List<String> opened = device.opened();
        for (int i = seen; i < opened.size(); i++) {
            System.out.println("device opens: " + opened.get(i));
        }
        return opened.size();
    }
}
