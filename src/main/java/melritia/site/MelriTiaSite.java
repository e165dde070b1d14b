/*
 * Starts the web site: it opens a Searcher on the index directory and starts a Restlet HTTP
 * server. Every request goes first through an Encoder and then to a Router. The Router sends
 * /static to files on disk, /api/search to SearchResource with an optional page number, /search to
 * the search page and / to the index page. The search page gets the request root path once, when
 * the first request arrives.
 */
package melritia.site;

import java.io.File;
import java.text.DecimalFormat;

import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Protocol;
import org.restlet.engine.application.Encoder;
import org.restlet.resource.Directory;
import org.restlet.routing.Router;
import org.restlet.service.EncoderService;

import melritia.common.Searcher;

public class MelriTiaSite {
    
    public static void main(String[] args) throws Exception {
        
        System.setProperty("java.util.logging.config.file", "logconf.properties");
        
        // The first command-line argument, if given, is the index path; otherwise the relative
        // path ../index is used.
        Searcher searcher = new Searcher((args.length>0) ? args[0] : "../index");
        
        Component component = new Component();
        
        String port = System.getenv("PORT");
    	
    	// Hosting platforms pass the port in PORT; local runs fall back to 8080.
    	if(port == null) port = "8080";
        
        component.getServers().add(Protocol.HTTP, Integer.valueOf(port));
        component.getClients().add(Protocol.FILE);
        component.getLogService().setLoggerName("melritia.site.www");
        
        // The count is computed once at startup and shown with digit grouping, e.g. 1234567
        // becomes 1,234,567 in an English locale.
        String totalDocs = new DecimalFormat("###,###,###").format(searcher.getTotalDocs());
        Context childContext = component.getContext().createChildContext(); 
        Page indexPage = new Page(childContext, "index.html", "totalIndexedEvents", totalDocs);
        Page searchPage = new Page(childContext, "search.html");
        
        Router router = new Router(childContext) {
        	
        	// This field is read and written only inside synchronized(this), so exactly one
        	// request sets the root path.
        	boolean setupRootURI = false;

        	@Override
            public void handle(Request request, Response response) {
        		
        		// The root path is only known once a request arrives, so the first request's root
        		// path is written into the search page and kept for all later ones. The host is left
        		// out, as the client chooses it; links stay on the host each user asked for.
        		synchronized(this) {
        			if(!setupRootURI) {
        				setupRootURI = true;
        				String rootURI = request.getRootRef().getPath();
        				searchPage.replace("rootURL", (rootURI == null) ? "" : rootURI);
        			}
        		}
        		
                super.handle(request, response);
            }
        };
        
        String staticDirectory = new File("./static").getCanonicalPath().replace('\\','/');
        
        router.attach("/static", new Directory(childContext, "file:///"+staticDirectory));
        
        SearchResource searchRes = new SearchResource(searcher);
        
        router.attach("/api/search/{query}", searchRes);
        router.attach("/api/search/{query}/{page}", searchRes);
        router.attach("/search", searchPage);
        router.attach("/", indexPage);
        
        // The encoder is set to encode both requests and responses, and it wraps the whole router
        // once setNext is called.
        Encoder encoder = new Encoder(childContext, true, true, new EncoderService(true));
        
        encoder.setNext(router);
        
        // Because the encoder, not the router, is attached to the default host, every route passes
        // through encoding.
        component.getDefaultHost().attach(encoder);
        
        component.start();
        
        System.out.println("Started on port "+port);
    }
}
