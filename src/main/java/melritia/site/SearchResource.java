/*
 * Answers search API calls with JSON. It decodes the query, gets ranked hits from the Searcher and
 * writes one page of up to 50 of them. Each hit carries its text fields, its name, place and org
 * lists and an icon number. The body also holds the total hit count, a padded year range over the
 * listed hits and the time taken. Any exception becomes a 400 response whose plain-text body is
 * the exception class and message.
 */
package melritia.site;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.TopDocs;
import org.json.JSONException;
import org.json.JSONStringer;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;

import melritia.common.Date;
import melritia.common.Searcher;

public class SearchResource extends Restlet {

    private Searcher searcher;
    /**
     * This is the page size used for slicing the hits.
     */
    private final static int eventsPerPage = 50;
    
    public SearchResource(Searcher searcher) {
        this.searcher = searcher;
        
    }
    
    /**
     * Removes every character except ASCII letters, commas and spaces, splits on commas and writes
     * the trimmed non-empty items as a JSON array under entityType. It returns how many items it
     * wrote. For example, "Paris, St. Louis,,  " gives ["Paris","St Louis"] and returns 2.
     */
    private static int formatEntity(JSONStringer output, String entityType, String entityList) throws JSONException {
        String[] entities = entityList.replaceAll("[^A-Za-z, ]", "").split(",");
        output.key(entityType).array();
        int count = 0;
        for(String entity : entities) {
            entity = entity.trim();
            if(entity.length() > 0) {
                output.value(entity);
                count++;
            }
        }
        output.endArray();
        return count;
    }
    
    @Override
    public void handle(Request request, Response response) {
        try
        {
            long startTime = System.nanoTime();
            
            // Restlet hands the query over still URL-encoded.
            TopDocs results = searcher.getResults(Reference.decode(request.getAttributes().get("query").toString()));

            // The page attribute is present only when the /api/search/{query}/{page} route
            // matched.
            Object pageNumberAttrib = request.getAttributes().get("page");

            int page = (pageNumberAttrib != null) ? new Integer(pageNumberAttrib.toString()) : 0;

            // With 120 hits, page 0 gives the slice 0..49. Page 2 gives max 120 and min 70, so it
            // is the last 50 hits. A negative page gives an empty slice.
            int maxEvent = Math.min((page+1)*(eventsPerPage), results.scoreDocs.length);
            int minEvent = Math.max(maxEvent-eventsPerPage, 0);
            
            JSONStringer output = new JSONStringer();
            output.object();
            
            // These are sentinels that the loop narrows to the earliest start year and the latest
            // end year of the hits on this page.
            int minDate = Integer.MAX_VALUE;
            int maxDate = Integer.MIN_VALUE;

            output.key("results").array();

            for(int i = minEvent;i < maxEvent;i++) {

                Document doc = searcher.getDoc(results.scoreDocs[i]);

                String fromDate = doc.get("fromdate");
                String toDate = doc.get("todate");

                int fromYear = new Date(fromDate).year;
                int toYear = new Date(toDate).year;

                if(minDate > fromYear) minDate = fromYear;
                if(toYear > maxDate) maxDate = toYear;
                
                output.object();
                
                output.key("content").value(doc.get("content"));
                output.key("title").value(doc.get("title"));
                output.key("id").value(doc.get("pageid"));
                output.key("weight").value(results.scoreDocs[i].score);
                output.key("start").value(fromDate);
                output.key("end").value(toDate);    
                
                // The icon is 0 when all three lists are empty. Otherwise it is the 1-based index
                // of the longest list, and because the comparison is strict, ties keep the earlier
                // type: counts 2, 3, 3 give icon 2.
                int icon = 0, maxLength = 0;
                
                // the icon is picked from the entity type with the most entries
                String[] entities = {"name", "place", "org"};
                for(int j = 0;j < entities.length;j++) {
                    int length = formatEntity(output, entities[j], doc.get(entities[j]));
                    if(length > maxLength) {
                        maxLength = length;
                        icon = j+1;
                    }
                }
                output.key("icon").value(icon);
                
                output.endObject();
            }

            output.endArray();
            
            // With no hits the loop never ran, so the sentinels are replaced by 0 rather than sent
            // as extreme values.
            if(results.totalHits == 0) {
                minDate = maxDate = 0;
            } else {
                // Both ends are widened by 5% of the span, truncated: 1800..1900 has range 5 and
                // becomes 1795..1905.
                int range = (int)((maxDate-minDate)*0.05);
                minDate = minDate - range;
                maxDate = maxDate + range;
            }
            
            output.key("numResults").value(results.totalHits);
            output.key("fromDate").value(minDate);
            output.key("toDate").value(maxDate);
            
            long endTime = System.nanoTime();
            // Nanoseconds are divided by 1e9 to give seconds.
            float timeS = (endTime-startTime)/1e9f;
            
            output.key("time").value(timeS);
            
            output.endObject();
            
            response.setEntity(output.toString(), MediaType.APPLICATION_JSON);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            response.setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            response.setEntity(e.getClass().getName()+":"+e.getMessage(), MediaType.TEXT_PLAIN);
        }
    }
}
