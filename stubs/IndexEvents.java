// Stand-in for the events indexer, which is not in this repository. Reads a tab-separated events
// file (pageid, title, content, fromdate, todate, name, place, org; dates as "yyyy-MM-dd", the
// entity lists comma-separated) and writes a new Lucene index with one document a line.
// Run: java -cp "target/dependency/*" stubs/IndexEvents.java EVENTS_FILE INDEX_DIR
package melritia.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.store.FSDirectory;

public class IndexEvents {

    private final static String[] fields = {"pageid", "title", "content", "fromdate", "todate", "name", "place", "org"};
    
    public static void main(String[] args) throws Exception {
        IndexWriterConfig config = new IndexWriterConfig(new StandardAnalyzer()).setOpenMode(OpenMode.CREATE);
        try(IndexWriter writer = new IndexWriter(FSDirectory.open(Paths.get(args[1])), config)) {
            for(String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
                String[] values = line.split("\t", -1);
                Document doc = new Document();
                for(int i = 0;i < fields.length;i++) {
                    // The id and dates are kept whole; the rest is analysed.
                    doc.add((i == 0 || i == 3 || i == 4) ? new StringField(fields[i], values[i], Field.Store.YES)
                            : new TextField(fields[i], values[i], Field.Store.YES));
                }
                writer.addDocument(doc);
            }
        }
    }
}
