// Stand-in for the Scrabble game server, which is not part of this project and
// cannot be had here. It keeps players and games in memory and answers, from
// that state, the requests that Board.sendMessageToServer sends, one connection
// at a time, on this machine only.
// Start it with: java stubs/ScrabbleServer.java PORT
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ScrabbleServer {
    static class Game {
        String name;
        boolean isPublic;
        boolean started = false;
        String turn = "0";
        List<String> members = new ArrayList<>();
        ArrayDeque<String> requests = new ArrayDeque<>();
        Map<String, String> answers = new HashMap<>();
        List<String> bag = new ArrayList<>();
        char[][] board = new char[15][15];

        Game() {
            String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
            int[] counts = {9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1, 2};
            for (int i = 0; i < counts.length; i++) {
                for (int j = 0; j < counts[i]; j++) {
                    bag.add(String.valueOf(letters.charAt(i)));
                }
            }
        }
    }

    static Map<String, String> names = new HashMap<>();
    static Map<String, Integer> scores = new HashMap<>();
    static Map<String, Game> games = new LinkedHashMap<>();
    static int nextGameId = 1;
    static Random random = new Random();

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        while (true) {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                Map<String, String> headers = new HashMap<>();
                String line = in.readLine();
                while (line != null && !(line = in.readLine()).isEmpty()) {
                    int colon = line.indexOf(": ");
                    headers.put(line.substring(0, colon), line.substring(colon + 2));
                }
                List<String> body = new ArrayList<>();
                String status = answer(headers, body);
                PrintWriter out = new PrintWriter(client.getOutputStream());
                out.print("HTTP/1.1 " + status + "\r\n\r\n");
                for (String value : body) {
                    out.print(value + "\r\n");
                }
                out.flush();
            } catch (Exception e) {
                // The client closed first, or sent nothing: go on with the next one
            }
        }
    }

    static void addMember(Game game, String id) {
        game.members.add(id);
        scores.put(id, 0);
    }

    static String answer(Map<String, String> h, List<String> body) {
        String from = h.get("From-Id");
        String content = h.get("Content");
        String gameId = h.get("Game-Id");
        // An unknown game, or none, is answered as an empty one that is not kept
        Game game = games.containsKey(gameId) ? games.get(gameId) : new Game();
        boolean admin = !game.members.isEmpty() && game.members.get(0).equals(from);

        switch (h.getOrDefault("Method", "")) {
            case "Define-Name":
                names.put(from, content);
                break;
            case "Get-Games":
                for (Map.Entry<String, Game> e : games.entrySet()) {
                    if (!e.getValue().started && e.getValue().members.size() < 4) {
                        body.add(e.getKey());
                    }
                }
                break;
            case "Get-Game-Name":
                body.add(game.name == null ? "" : game.name);
                body.add(String.valueOf(game.members.size()));
                break;
            case "Create-Game":
                game = new Game();
                game.name = content;
                game.isPublic = "1".equals(h.get("Detail"));
                addMember(game, from);
                String id = "G" + nextGameId++;
                games.put(id, game);
                body.add(id);
                break;
            case "Join-Game":
                if (!games.containsKey(gameId) || game.started || game.members.size() >= 4) {
                    return "403 Forbidden";
                }
                if (!game.isPublic) {
                    game.requests.add(from);
                    game.answers.put(from, "X");
                    return "204 No Content";
                }
                addMember(game, from);
                break;
            case "Get-Requester":
                if (!admin || game.requests.isEmpty()) {
                    return "204 No Content";
                }
                body.add(game.requests.poll());
                break;
            case "Request-Response":
                if (admin && "X".equals(game.answers.get(content))) {
                    game.answers.put(content, h.get("Detail"));
                    if ("1".equals(h.get("Detail"))) {
                        addMember(game, content);
                    }
                }
                break;
            case "Request-Accepted":
                body.add(game.answers.getOrDefault(from, "0"));
                break;
            case "Am-Admin":
                body.add(admin ? "1" : "0");
                break;
            case "Game-Started":
                body.add(game.started ? "1" : "0");
                break;
            case "Get-Members":
                body.addAll(game.members);
                break;
            case "Get-Player-Info":
                body.add(names.getOrDefault(content, ""));
                body.add(String.valueOf(scores.getOrDefault(content, 0)));
                break;
            case "Start-Game":
                if (admin) {
                    game.started = true;
                    game.turn = from;
                }
                break;
            case "Pick-Letter":
                body.add(game.bag.isEmpty() ? "0" : game.bag.remove(random.nextInt(game.bag.size())));
                break;
            case "Get-CurrTurn":
                body.add(game.turn);
                break;
            case "Get-Letters":
                for (int x = 0; x < 15; x++) {
                    StringBuilder row = new StringBuilder();
                    for (int y = 0; y < 15; y++) {
                        row.append(game.board[x][y] == 0 ? '0' : game.board[x][y]);
                    }
                    body.add(row.toString());
                }
                break;
            case "Play-Word":
                for (String tile : content.split(",")) {
                    int x = Integer.parseInt(tile.substring(0, 2));
                    int y = Integer.parseInt(tile.substring(2, 4));
                    game.board[x][y] = tile.charAt(5);
                }
                scores.merge(from, Integer.parseInt(h.get("Detail")), Integer::sum);
                game.turn = game.members.get((game.members.indexOf(from) + 1) % game.members.size());
                break;
            case "Disconnect":
                int index = game.members.indexOf(from);
                game.members.remove(from);
                if (game.members.isEmpty()) {
                    games.remove(gameId);
                } else if (from.equals(game.turn)) {
                    game.turn = game.members.get(index % game.members.size());
                }
                break;
            default:
                return "400 Bad Request";
        }
        return "200 OK";
    }
}
