package melritia.common;

import java.io.IOException;
import java.nio.file.Paths;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

public class Searcher {

    // SearchResource cuts its pages from at most this many hits.
    private final static int maxResults = 1000;
    
    // One searcher serves all requests.
    private IndexSearcher searcher;
    
    // Analyzers are thread-safe; one keeps its token streams for reuse across requests.
    private StandardAnalyzer analyzer = new StandardAnalyzer();
    
    public Searcher(String indexPath) throws IOException {
        searcher = new IndexSearcher(DirectoryReader.open(FSDirectory.open(Paths.get(indexPath))));
    }
    
    public int getTotalDocs() {
        return searcher.getIndexReader().numDocs();
    }
    
    // QueryParser is not thread-safe, so every call makes its own.
    public TopDocs getResults(String query) throws ParseException, IOException {
        return searcher.search(new QueryParser("content", analyzer).parse(query), maxResults);
    }
    
    public Document getDoc(ScoreDoc scoreDoc) throws IOException {
        return searcher.doc(scoreDoc.doc);
    }
}
