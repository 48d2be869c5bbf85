// Stand-in for the conversion server that DocToPdf posts to, which can't be had here: a small
// HTTP server on 127.0.0.1 that reads the multipart form, writes doc_file into a temporary folder,
// hands it to LibreOffice (soffice --headless --convert-to pdf) and answers with the PDF's bytes.
// Start it alone with: java stubs/converter/ConvertServer.java PORT
package converter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConvertServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ConvertServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		byte[] form = exchange.getRequestBody().readAllBytes();
		String query = exchange.getRequestURI().getQuery();
		byte[] pdf = null;
		int status = 400;
		if (query != null && Arrays.asList(query.split("&")).contains("action=convert")) {
			status = 500;
			try {
				pdf = convert(exchange.getRequestHeaders().getFirst("Content-Type"), form);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (pdf != null) {
			exchange.sendResponseHeaders(200, pdf.length);
			exchange.getResponseBody().write(pdf);
		} else
			exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	// Returns the PDF that LibreOffice makes of the form's doc_file, or null when it makes none
	private static byte[] convert(String contentType, byte[] form) throws IOException, InterruptedException {
		String boundary = "--" + contentType.replaceAll(".*boundary=([^;]*).*", "$1");
		String text = new String(form, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int body = part.indexOf("\r\n\r\n");
			Matcher file = Pattern.compile("name=\"doc_file\"; filename=\"([^\"]+)\"").matcher(part);
			if (body < 0 || !file.find() || file.start() > body)
				continue;
			Path dir = Files.createTempDirectory("convert");
			Path doc = dir.resolve(Paths.get(file.group(1)).getFileName());
			Files.write(doc, part.substring(body + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			new ProcessBuilder("soffice", "--headless", "--convert-to", "pdf", "--outdir", dir.toString(), doc.toString())
					.inheritIO().redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			Path pdf = dir.resolve(doc.getFileName().toString().replaceFirst("\\.[^.]*$", "") + ".pdf");
			return Files.exists(pdf) ? Files.readAllBytes(pdf) : null;
		}
		return null;
	}
}
