/*
 * Starts the site in-process once, then runs the external ab.exe benchmark against three URLs at
 * concurrency 1, 2, 4 and so on up to 1024. It prints a table with one row per concurrency level
 * and one value per URL, taken from the benchmark output.
 */
package melritia.site.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;

import melritia.site.MelriTiaSite;

public class LoadTest {
	
	/**
	 * The static flag means main runs only once per JVM, so the server and its port are not
	 * started again before each test.
	 */
	private static boolean isRunning = false;
	
	@Before
	public void setUp() throws Exception {
		if(!isRunning) {
			isRunning = true;
			MelriTiaSite.main(new String[]{});
		}
	}
	
	private String run(int concurrency, String page) throws Exception {
		// The total request count is ten times the concurrency, e.g. 80 requests at concurrency 8.
		ProcessBuilder pb = new ProcessBuilder("ab.exe", "-n", (10*concurrency)+"", "-c", concurrency+"", "-d", "-S", page);
		Process process = pb.start();
		// destroy() ends the benchmark if it still runs and closes its pipes.
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			
			String line;
			
			// the number is taken from the 24th line of the benchmark output
			int i = 0;
			while((line = reader.readLine()) != null) {
				// Only digits and dots are kept from that line.
				if(++i == 24) return line.replaceAll("[^0-9\\.]","");
			}
			
			// "?" is printed when the output has fewer than 24 lines.
			return "?";
		} finally {
			process.destroy();
		}
	}
	
	@Test
	public void loadTest() throws Exception {
		
		String[] pages = new String[] {"/", "/search?test", "/api/search/test"};
		
		System.out.println("concurrent requests vs. ms/request (mean)");
		
		for(int j = 0;j < pages.length;j++) {
			System.out.print("\t" + pages[j]);
		}
		
		System.out.println();
		
		// Doubling while below 1 << 11 (2048) gives 11 rows, from 1 up to 1024.
		for(int i = 1;i < (1 << 11);i = i << 1) {
			System.out.print(i);
			
			for(int j = 0;j < pages.length;j++) {
				System.out.print(" " + run(i, "http://localhost:8080" + pages[j]));
			}
			
			System.out.println();
		}
	}
}
