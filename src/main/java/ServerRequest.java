/*
 * Turns the request's fields into HTTP-style header lines: a fixed request line and Host line,
 * then one "Name: value" line for each non-null field, always in the order From-Id, Method,
 * Content, Game-Id, Detail.
 */
import java.util.Arrays;

public class ServerRequest {
	public String fromId;
	public String method;
	public String content;
	public String gameId;
	public String detail;
	
	public String[] toSendable() {
		String[] result = new String[] {"GET /scrabble HTTP/1.1", "Host: game-server.example"};
		if (fromId != null) {
			// The array grows by one per present field; with only method and detail set, the
			// result has four lines.
			result = Arrays.copyOf(result, result.length + 1);
			result[result.length - 1] = "From-Id: " + fromId;
		}
		if (method != null) {
			result = Arrays.copyOf(result, result.length + 1);
			result[result.length - 1] = "Method: " + method;
		}
		if (content != null) {
			result = Arrays.copyOf(result, result.length + 1);
			result[result.length - 1] = "Content: " + content;
		}
		if (gameId != null) {
			result = Arrays.copyOf(result, result.length + 1);
			result[result.length - 1] = "Game-Id: " + gameId;
		}
		if (detail != null) {
			result = Arrays.copyOf(result, result.length + 1);
			result[result.length - 1] = "Detail: " + detail;
		}
		return result;
	}
}
