/*
 * Reads the HTML file once, fills its placeholders from alternating key and value arguments, and
 * answers each request with the resulting text; later replace calls change what following requests
 * receive.
 */
package melritia.site;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;

/**
 * Answers with an HTML file from the working directory, each "${key}" placeholder filled with its
 * value.
 */
public class Page extends Restlet {

    private String html;
    
    public Page(Context context, String fileName, String... keysAndValues) throws IOException {
        super(context);
        html = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
        // Arguments are taken in pairs, and an odd trailing key is ignored, so ("a", "1", "b")
        // fills only ${a}.
        for(int i = 0;i+1 < keysAndValues.length;i += 2) {
            replace(keysAndValues[i], keysAndValues[i+1]);
        }
    }
    
    public void replace(String key, String value) {
        html = html.replace("${"+key+"}", value);
    }
    
    @Override
    public void handle(Request request, Response response) {
        response.setEntity(html, MediaType.TEXT_HTML);
    }
}
