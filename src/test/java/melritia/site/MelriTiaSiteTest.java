/*
 * Integration tests that build a Lucene index from a generated events file and start the site on
 * it once for the whole class. Over HTTP at localhost:8080 they check the HTML pages, the static
 * script, the JSON search API, paging, gzip and error answers. The helpers chain: open makes the
 * connection, get checks the status and reads the body, and search parses a search API answer as
 * JSON.
 */
package melritia.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import melritia.stubs.IndexEvents;

public class MelriTiaSiteTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // 120 "window" events from 1700..1701 up to 1819..1820, 1000 fillers and one with entities.
        List<String> lines = new ArrayList<>();
        // Ids 0 to 119 hold the word window in their content and ids 120 to 1119 hold filler, so a
        // window search hits exactly 120 events.
        for(int i = 0;i < 1120;i++) {
            // Fields follow the IndexEvents order of pageid, title, content, from date and to
            // date, then empty name, place and org lists.
            lines.add(i+"\tEvent "+i+"\t"+(i < 120 ? "window" : "filler")+"\t"+(1700+i)+"-01-01\t"+(1701+i)+"-06-30\t\t\t");
        }
        // The place list has an empty middle entry and parentheses, which the searches test
        // expects back as "Rome Italy" and "Gaul".
        lines.add("caesar\tRubicon\tCaesar crosses the Rubicon\t0049-01-10\t0049-01-10\t\tRome (Italy), , Gaul\tSenate, Legion");
        File events = File.createTempFile("events", ".tsv");
        Files.write(events.toPath(), lines);
        String index = Files.createTempDirectory("index").toString();
        // IndexEvents opens its directory in CREATE mode, so the fresh temp directory gets a new
        // index.
        IndexEvents.main(new String[]{events.getPath(), index});
        MelriTiaSite.main(new String[]{index});
    }
    
    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection)new URL("http://localhost:8080"+path).openConnection();
    }
    
    private static String get(String path, int status) throws Exception {
        HttpURLConnection connection = open(path);
        assertEquals(status, connection.getResponseCode());
        InputStream in = (status == 200) ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes the whole body a single token; an empty body would make next
        // throw.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
    
    private static JSONObject search(String path) throws Exception {
        return new JSONObject(get("/api/search/"+path, 200));
    }
    
    @Test
    public void servesPages() throws Exception {
        // The 1120 generated lines plus the Caesar line make 1,121 documents.
        assertTrue(get("/", 200).contains("Search 1,121 events."));
        String searchPage = get("/search?test", 200);
        // links name no host, as the first client chooses it for all
        assertTrue(searchPage.contains("var rootURL = \"\";") && !searchPage.contains("${"));
        assertTrue(get("/static/search.js", 200).contains("/api/search/"));
    }
    
    @Test
    public void searches() throws Exception {
        JSONObject caesar = search("rubicon");
        assertEquals(1, caesar.getLong("numResults"));
        JSONObject event = caesar.getJSONArray("results").getJSONObject(0);
        assertEquals("Rubicon", event.getString("title"));
        assertEquals("[\"Rome Italy\",\"Gaul\"]", event.getJSONArray("place").toString());
        // place and org both have two entries; the earlier type wins
        assertEquals(2, event.getInt("icon"));
        // QueryParser's default OR operator lets one matching term suffice.
        assertEquals(1, search("nothing%20rubicon").getLong("numResults"));
        // Window events have empty entity lists, so icon 0 is expected.
        assertEquals(0, search("window/0").getJSONArray("results").getJSONObject(0).getInt("icon"));
        
        JSONObject none = search("nothing");
        assertEquals(0, none.getInt("fromDate"));
        assertEquals(0, none.getInt("toDate"));
    }
    
    @Test
    public void cutsPagesAndPadsYears() throws Exception {
        JSONObject page = search("window/2");
        JSONArray results = page.getJSONArray("results");
        assertEquals(120, page.getLong("numResults"));
        assertEquals(50, results.length());
        assertEquals("70", results.getJSONObject(0).getString("id"));
        assertEquals("119", results.getJSONObject(49).getString("id"));
        // 1770..1820, padded by 5% of 50 years
        assertEquals(1768, page.getInt("fromDate"));
        assertEquals(1822, page.getInt("toDate"));
        
        // Reading the header sends the request with gzip accepted.
        HttpURLConnection connection = open("/api/search/window");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
    }
    
    @Test
    public void answersErrorsWith400() throws Exception {
        // For a non-numeric page and for an unbalanced parenthesis, the body starts with the
        // exception class name.
        assertTrue(get("/api/search/window/x", 400).startsWith("java.lang.NumberFormatException:"));
        assertTrue(get("/api/search/(", 400).startsWith("org.apache.lucene.queryparser.classic.ParseException:"));
    }
}
