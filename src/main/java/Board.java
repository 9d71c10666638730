import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Board extends JPanel{
    //Holds tile locations for special squares
    private String tileLayout = "T00d000T000d00T,0D000t000t000D0,00D000d0d000D00,d00D000d000D00d,0000D00000D0000,0t000t000t000t0,00d000d0d000d00,T00d000X000d00T";
    //holds whether the special tile functionality has been used at that square
    private boolean[][] specialUsed = new boolean[15][15];

    public String[][] lettersPlayed; //This holds all the words played in the programs current state.
    private String[] bag; //Holds all the letters that aren't on the board.
    public String[] playerLetters = new String[7]; //The current players letters

    public int tileSize = 50; //The size of each tile
    private String wordListSource = System.getProperty("scrabble.wordlist", "https://raw.githubusercontent.com/dwyl/english-words/master/words_alpha.txt"); //The source for the word list file
    private String[] wordList = new String[370103]; //array to store word list file
    
    public String dragTile = null; //If a tile is being dragged, hold what letter
    public Point dragPos = null; //Where the dragged tile should be on the screen
    public Point dragStart = null; //where the tile would normally be
    public Point dragStartMouse = null; //This stores the point of the mouse when the user started dragging the tile (used to move dragged tile along by)
    public String currTurn = null; //Holds the ID of the user whos turn it is
    public Point[] playerTiles = new Point[0]; //An array of all the individual tiles a player has played so far
    private String playStatus = ""; //This holds the text for setting the status of the current move on the screen
    public Color playStatusColour = Color.white; //The colour that the status should be rendered in.
    public boolean playButtonHover = false; //Is the mouse hovering over the play word button

    private Main main; //The main frame
    public PlayerDetails[] players = new PlayerDetails[0]; //An array of all members in the game.
    private int playerScore = 0; //The number of points the user has accumulated in the game so far.
    public int scoresHeight = 100; //How high to draw the scores
    public int lettersHeight = 150; //How high to draw the player letters
    public int boardOffset = 0; //How much padding on either side

    private JDialog playWordWarnWindow = null;
    
    public boolean bagEnd = false;

    //This sets up the class with the main instance
    public Board(Main main){
        this.main = main;
        
        lettersPlayed = new String[15][15];

        for(int i = 0; i < 15; i++){
            for(int j = 0; j < 15; j++){
                lettersPlayed[i][j] = "";
            }
        }

        getWordList();
    }

    //Get the name and admin status of group by its id
    public String[] getGameName(String id){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.method = "Get-Game-Name";
        r.gameId = id;
        
        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        // The game name is the first body line and the admin flag the second; {"","0"} is returned
        // when no blank line is found.
        for(int i = 1; i < reply.length; i++){
            if(reply[i].equals("")){
                return new String[]{reply[i+1],reply[i+2]};
            }
        }
        return new String[]{"","0"};
    }

    //This method sends the tiles played this turn and their points to the server, then refreshes the player's letters and the turn.
    public void playWord(){
        // If the warning window is still open, it is brought forward instead of opening a second
        // one.
        if(playWordWarnWindow != null && playWordWarnWindow.isVisible()){
            playWordWarnWindow.requestFocusInWindow();
            return;
        }
        // At least two members are needed before a word can be sent.
        if(players.length<=1){
            playWordWarnWindow = new JDialog(main);
            playWordWarnWindow.setTitle("Insufficient players");
            playWordWarnWindow.setIconImage(main.icon);
            JPanel content = new JPanel(new BorderLayout());
            content.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            JLabel title = new JLabel("Insufficient players",JLabel.CENTER);
            title.setFont(new Font("SansSerif",Font.PLAIN,20));
            JPanel list = new JPanel();
            list.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
            list.add(new JLabel("At least two players are necessary to play scrabble."));
            content.add(title,BorderLayout.NORTH);
            content.add(list,BorderLayout.SOUTH);
            playWordWarnWindow.add(content);
            playWordWarnWindow.pack();
            playWordWarnWindow.setLocationRelativeTo(main);
            playWordWarnWindow.setResizable(false);
            playWordWarnWindow.setVisible(true);
            return;
        }
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.method = "Play-Word";
        r.gameId = main.gameId;
        //First send an updated list of all the tiles the player has played on the board
        String tiles = "";

        for(int i = 0; i < playerTiles.length; i++){
            
            // Each tile is sent as a two-digit first index, a two-digit second index, a dash and
            // the letter, e.g. A at (7,3) becomes "0703-A"; tiles are joined by commas with no
            // trailing comma.
            String x = playerTiles[i].x < 10 ? "0" + playerTiles[i].x : String.valueOf(playerTiles[i].x);
            String y = playerTiles[i].y < 10 ? "0" + playerTiles[i].y : String.valueOf(playerTiles[i].y);

            tiles += x + y + "-" + lettersPlayed[playerTiles[i].x][playerTiles[i].y];

            if(i != playerTiles.length-1){ tiles += ","; }
        }

        r.content = tiles;
        //Count total number of points accumulated by the words formed by the users move
        ScrabbleWord[] playerWords = new ScrabbleWord[0];

        //First extract all the words formed by the new tiles
        for(int i = 0; i < playerTiles.length; i++){
            ScrabbleWord[] playedHere = findWordsAtPoint(playerTiles[i].x,playerTiles[i].y);

            //Check if the words are already added to the list, and if not add them
            for(int j = 0; j < playedHere.length; j++){
                // A word crossing several new tiles is found once per tile; ScrabbleWord.equals
                // decides duplicates so the word is scored once.
                boolean isUnique = true;
                for(int k = 0; k < playerWords.length; k++){
                    if(playerWords[k].equals(playedHere[j])){
                        isUnique = false;
                        break;
                    }
                }

                if(isUnique){
                    playerWords = Arrays.copyOf(playerWords,playerWords.length+1);
                    playerWords[playerWords.length-1] = playedHere[j];
                }
            }
        }

        //Then find the points accumulated by each one
        int points = 0;
        for(int i = 0; i < playerWords.length; i++){
            points += getWordPoints(playerWords[i]);
        }
        r.detail = String.valueOf(points);
        // The running score is kept on the client, and getPlayerInfo shows this value for the user
        // instead of asking the server.
        playerScore += points;

        sendMessageToServer(r.toSendable(), false);

        //Set all the tiles used to having used their special functionality
        for(int i = 0; i < playerWords.length; i++){
            for(int j = 0; j < playerWords[i].pos.length; j++){
                // This runs only after the points were summed, so premiums count for this play and
                // never again; squares of existing tiles crossed by the words are marked too.
                specialUsed[playerWords[i].pos[j].x][playerWords[i].pos[j].y] = true;
            }
        }

        //Get another letter from the server (if the bag isn't empty)
        if(!bagEnd){pickPlayerLetters();}

        //Get the user whos turn it is from the server
        getCurrTurn();
        updPlayStatus();
        playerTiles = new Point[0];
        repaint();
    }
    
    //This method gets an array of all members in the game from the server
    public void getMembers(){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.method = "Get-Members";
        r.gameId = main.gameId;

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        boolean start = false;

        players = new PlayerDetails[0];

        // This loop starts at index 0. On an empty reply the lone "" element only switches start
        // on, so players ends up empty.
        for(int i = 0; i < reply.length; i++){
            if(reply[i].equals("")){
                start = true;
                continue;
            }

            if(start){
                players = Arrays.copyOf(players,players.length+1);
                // Each body line is one member id; names and scores are filled in later by
                // getPlayerInfo.
                players[players.length-1] = new PlayerDetails("",reply[i]);
            }
        }
    }

    //This method checks whether if rejected by a particular group
    public boolean checkIfAccepted(boolean reject){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.gameId = main.requestedGame;
        r.method = "Request-Accepted";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        // With reject set, anything but "X" counts as accepted, so only an explicit rejection
        // returns false; without it, only "1" counts.
        for(int i = 1; i < reply.length; i++){
            if(reply[i].equals("")){
                if(reject){
                    return !reply[i+1].equals("X");
                } else {
                    return reply[i+1].equals("1");
                }
            }
        }

        return false;
    }

    //This methods asks the server whether the user is an admin of the game or not
    public boolean checkForAdmin(){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.gameId = main.gameId;
        r.method = "Am-Admin";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        for(int i = 1; i < reply.length; i++){
            if(reply[i].equals("")){
                return reply[i+1].equals("1");
            }
        }

        return false;
    }

    //This asks the server whether the game has started
    public boolean checkForStart(){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.gameId = main.gameId;
        r.method = "Game-Started";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        for(int i = 1; i < reply.length; i++){
            if(reply[i].equals("")){
                return reply[i+1].equals("1");
            }
        }

        return false;
    }

    //This method gets the details of all members
    public void getPlayerInfo(){
        //Send a request to ask for the details of each member in turn
        for(int i = 0; i < players.length; i++){
            if(!players[i].id.equals(main.playerId)){
                ServerRequest r = new ServerRequest();
                r.fromId = main.playerId;
                r.method = "Get-Player-Info";
                r.content = players[i].id;

                String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

                for(int j = 1; j < reply.length; j++){
                    if(reply[j].equals("")){
                        players[i].name = reply[j+1];
                        players[i].score = Integer.parseInt(reply[j+2]);
                        break;
                    }
                }
            } else {
                //If the user is this player use the the number already stored on the client to save a request.
                players[i].name = main.playerName;
                players[i].score = playerScore;
            }
        }

        repaint();
    }

    //This method sends the request lines to the server and, if asked, waits for and returns the reply.
    public String sendMessageToServer(String[] lines,boolean getReply){
        String reply = "";
        try {
            System.out.println("Sending message");
            // A new socket is opened for every request; host and port come from the scrabble.host
            // and scrabble.port system properties.
            Socket server = new Socket(InetAddress.getByName(System.getProperty("scrabble.host", "scrabble-server.example")),Integer.getInteger("scrabble.port", 80));
            PrintWriter output = new PrintWriter(server.getOutputStream());
            BufferedReader input = new BufferedReader(new InputStreamReader(server.getInputStream()));

            for(int i = 0; i < lines.length; i++){
                System.out.print(lines[i]+"\r\n");
                output.print(lines[i]+"\r\n");
            }
            //A blank line marks the end of the HTTP headers
            output.print("\r\n");
            output.flush();

            if(getReply){
                System.out.println("Waiting for response");
                String line = "";
                String replyStatus = "";
                while((line = input.readLine()) != null){
                    System.out.println(line);
                    //The status code is taken from the first line
                    if(replyStatus.equals("")){
                        // The status code is the second space-separated token of the first line,
                        // e.g. "HTTP/1.1 200 OK" gives "200".
                        replyStatus = line.split(" ")[1];
                    }
                    
                    //If the connection was denied then finish now
                    if(replyStatus.equals("403")){ reply = ""; break; }

                    // Lines are rejoined with "\n" so callers can split on it and take the first
                    // empty line as the end of the headers.
                    reply += line+"\n";

                    //There is no need to wait for anymore data if this isnt meant to be a response
                    if(line.equals("") && replyStatus.equals("204")){ break; }
                }
                System.out.println("Response attained");
            }
            output.close();
            input.close();
            server.close();
            System.out.println("Sockets closed");
        } catch(Exception e){
            // Any connect or read failure is only logged; the caller gets whatever reply was built
            // so far, which is empty if nothing arrived.
            e.printStackTrace();
        }
        //Empty if the server was not reached or refused, so callers look for the blank line only after the status line
        return reply;
    }

    //This method checks whether a player has made a group request and displays it
    public void checkForRequester(){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.gameId = main.gameId;
        r.method = "Get-Requester";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");
        
        // An empty reply splits to a single "", which fails this test, so no window opens when the
        // server is unreachable.
        if(reply[0].contains("200")){
            //Get the ID of the requester
            String requester = "";
            String reqName = "";
            for(int j = 0; j < reply.length; j++){
                if(reply[j].equals("")){
                    requester = reply[j+1];
                    break;
                }
            }

            if(!requester.equals("")){
                //Get the details of the requester
                ServerRequest info = new ServerRequest();
                info.fromId = main.playerId;
                info.method = "Get-Player-Info";
                info.content = requester;

                reply = sendMessageToServer(info.toSendable(), true).split("\n");

                for(int j = 1; j < reply.length; j++){
                    if(reply[j].equals("")){
                        reqName = reply[j+1];
                        break;
                    }
                }

                //Open a window to request the permission from
                new RequestWindow(main,reqName,requester).setVisible(true);
            }
        }
    }

    //This method updates the currTurn variable kept on the user
    public void getCurrTurn(){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.gameId = main.gameId;
        r.method = "Get-CurrTurn";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        for(int i = 1; i < reply.length; i++){
            if(reply[i].equals("")){
                // The first body line is the id of the player whose turn it is; with no body,
                // currTurn keeps its previous value.
                currTurn = reply[i+1];
                break;
            }
        }
        // The idle status text depends on currTurn, so it is recomputed here.
        updPlayStatus();
    }

    //Client method of requesting the word letters again
    public void getLettersFromServer(){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.gameId = main.gameId;
        r.method = "Get-Letters";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        //Get the HTTP reply and save it as the new state
        boolean started = false;
        int start = 0;

        for(int i = 0; i < reply.length; i++){
            if(reply[i].equals("")){
                started = true;
                start = i+1;
                continue;
            }

            if(started){
                for(int j = 0; j < reply[i].length(); j++){
                    String letter = String.valueOf(reply[i].charAt(j));
                    // Each body line after the blank header line fills one first-index row of
                    // lettersPlayed, one character per second index; "0" stands for an empty
                    // square.
                    lettersPlayed[i-start][j] = letter.equals("0") ? "" : letter;
                    // A square that already holds a letter has had its premium spent by an earlier
                    // play, so it is marked used and later words crossing it score it at face
                    // value.
                    if(!letter.equals("0")){specialUsed[i-start][j] = true;}
                }
            }
        }
        repaint();
    }

    /**
     * This is a linear scan of the lowercased word. Entries still null while the background loader
     * runs never match, so words can be rejected until loading finishes.
     */
    public boolean wordIsValid(String str){
        String w = str.toLowerCase();
        for(int i = 0; i < wordList.length; i++){
            if(w.equals(wordList[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the longest unbroken run of letters through (x,y). vertical walks the first index
     * and otherwise the second; positions are kept beside the letters so premiums can be looked
     * up.
     */
    private ScrabbleWord extractWord(int x, int y, boolean vertical){
        String[] letters = new String[0];
        Point[] positions = new Point[0];
        if(vertical){
            int start = 0;
            //Go backwards
            for(int i = x; i >= 0; i--){
                if(lettersPlayed[i][y].equals("")){
                    start = i+1;
                    break;
                }
            }

            //Go forwards
            for(int i = start; i < lettersPlayed.length; i++){
                // Collects letters until the next empty square or the board edge.
                if(!lettersPlayed[i][y].equals("")){
                    letters = Arrays.copyOf(letters,letters.length+1);
                    letters[letters.length-1] = lettersPlayed[i][y];
                    positions = Arrays.copyOf(positions,positions.length+1);
                    positions[positions.length-1] = new Point(i,y);
                } else {
                    break;
                }
            }
        } else {
            int start = 0;

            for(int i = y; i >= 0; i--){
                if(lettersPlayed[x][i].equals("")){
                    start = i+1;
                    break;
                }
            }

            for(int i = start; i < lettersPlayed.length; i++){
                if(!lettersPlayed[x][i].equals("")){
                    letters = Arrays.copyOf(letters,letters.length+1);
                    letters[letters.length-1] = lettersPlayed[x][i];
                    positions = Arrays.copyOf(positions,positions.length+1);
                    positions[positions.length-1] = new Point(x,i);
                } else {
                    break;
                }
            }
        }

        return new ScrabbleWord(letters,positions);
    }

    //returns whether the player has played this tile in this turn
    private boolean isPlayerTile(int x, int y){
        for(int i = 0; i < playerTiles.length; i++){
            if(playerTiles[i].x == x && playerTiles[i].y == y){
                return true;
            }
        }
        return false;
    }

    //This method returns whether or not the word given touches any other words in lettersPlayed
    private boolean wordTouchesOthers(ScrabbleWord word){
        // Only tiles already on the board count, so neighbours placed this turn are skipped.
        boolean touches = false;

        for(int i = 0; i < word.pos.length; i++){
            //Check by looking around the tile to the left tile (ignore player tile)
            try {
                // At the board edges the neighbour index is out of range; the exception is
                // swallowed and that side is treated as not touching.
                if(!isPlayerTile(word.pos[i].x-1,word.pos[i].y)){touches=!lettersPlayed[word.pos[i].x-1][word.pos[i].y].equals("");}
            } catch(Exception e){}

            //Check right
            try {
                if(!touches && !isPlayerTile(word.pos[i].x+1,word.pos[i].y)){touches=!lettersPlayed[word.pos[i].x+1][word.pos[i].y].equals("");}
            } catch(Exception e){}

            //Check up
            try {
                if(!touches && !isPlayerTile(word.pos[i].x,word.pos[i].y-1)){touches=!lettersPlayed[word.pos[i].x][word.pos[i].y-1].equals("");}
            } catch(Exception e){}

            //Check below
            try {
                if(!touches && !isPlayerTile(word.pos[i].x,word.pos[i].y+1)){touches=!lettersPlayed[word.pos[i].x][word.pos[i].y+1].equals("");}
            } catch(Exception e){}

            //if the word touches any tiles, no point checking the rest
            if(touches){break;}
        }

        return touches;
    }

    //Returns all the words found from a single point
    private ScrabbleWord[] findWordsAtPoint(int x, int y){
        ScrabbleWord[] playerWords = new ScrabbleWord[0];

        //Check vertically
        if((x > 0 && !lettersPlayed[x-1][y].equals("")) || (x < 14 && !lettersPlayed[x+1][y].equals(""))){
            // A letter on either side along the first index means a run of at least two letters
            // passes through here.
            playerWords = Arrays.copyOf(playerWords,playerWords.length+1);
            playerWords[playerWords.length-1] = extractWord(x,y,true);
        }

        //Check horizontally
        if((y > 0 && !lettersPlayed[x][y-1].equals("")) || (y < 14 && !lettersPlayed[x][y+1].equals(""))){
            playerWords = Arrays.copyOf(playerWords,playerWords.length+1);
            playerWords[playerWords.length-1] = extractWord(x,y,false);
        }

        //If the word has no connections it is an individual tile
        if(playerWords.length == 0){
            // A tile with no neighbours is returned as a one-letter word so it is still scored;
            // the result is never empty.
            playerWords = new ScrabbleWord[]{new ScrabbleWord(new String[]{lettersPlayed[x][y]},new Point[]{new Point(x,y)})};
        }

        return playerWords;
    }

    //This method checks the player tiles for if the move is currently valid or not and updates playStatus accordingly
    public void updPlayStatus(){
        if(playerTiles.length > 0){
            // Firstly make sure the tiles form a straight line and don't leave any gaps
            boolean fGap = false;
            //First make sure the word occupies the middle square
            boolean touchingMiddle = false;
            // On the first move one of the new tiles must sit on the centre square (7,7).
            if(isFirstMove()){
                for(int i = 0; i < playerTiles.length; i++){
                    if(playerTiles[i].x == 7 && playerTiles[i].y == 7){
                        touchingMiddle = true;
                        break;
                    }
                }
            } else {
                touchingMiddle = true;
            }
            if(!touchingMiddle){
                playStatus = "Word must occupy centre square";
                playStatusColour = new Color(186,0,0);
                return;
            }

            if(playerTiles.length > 1){
                //Check if it is at and angle or line and find the limits of the word
                if(playerTiles[0].x != playerTiles[1].x && playerTiles[0].y == playerTiles[1].y){ // If playing a horizontal word
                    //Find the outermost tiles of the word
                    int left=14,right=0;
                    // The direction is fixed by the first two tiles, and every other tile must
                    // share their second index here.
                    for(int i = 0; i < playerTiles.length; i++){
                        if(playerTiles[i].y != playerTiles[0].y){
                            playStatus = "Tiles must be in a straight line";
                            playStatusColour = new Color(186,0,0);
                            return;
                        }

                        // left starts at 14 and right at 0 so the first tile sets both.
                        left = Math.min(playerTiles[i].x,left);
                        right = Math.max(playerTiles[i].x,right);
                    }

                    //Check if there are spaces in between
                    for(int i = left; i < right; i++){
                        // Squares between the outer tiles may be filled by existing letters, and
                        // only an empty one is a gap. The last square is a placed tile, so it
                        // needs no check.
                        if(lettersPlayed[i][playerTiles[0].y].equals("")){
                            fGap = true;
                        }
                    }
                } else if(playerTiles[0].x == playerTiles[1].x && playerTiles[0].y != playerTiles[1].y){ // If playing a vertical word
                    //Find the outermost tiles of the word
                    int top=14,bottom=0;
                    for(int i = 0; i < playerTiles.length; i++){
                        if(playerTiles[i].x != playerTiles[0].x){
                            playStatus = "Tiles must be in a straight line";
                            playStatusColour = new Color(186,0,0);
                            return;
                        }

                        top = Math.min(top,playerTiles[i].y);
                        bottom = Math.max(bottom,playerTiles[i].y);
                    }

                    //Check for gaps
                    for(int i = top; i < bottom; i++){
                        if(lettersPlayed[playerTiles[0].x][i].equals("")){
                            fGap = true;
                        }
                    }
                } else {
                    playStatus = "Tiles must be in a straight line";
                    playStatusColour = new Color(186,0,0);
                    return;
                }

                //If the user has left a single space gap in their letters
                if(fGap){
                    playStatus = "Tiles must be arranged without gaps";
                    playStatusColour = new Color(186,0,0);
                    return;
                }
            }

            //Now find all the words made by the tiles combined
            ScrabbleWord[] playerWords = new ScrabbleWord[0];

            //First extract all the words formed by the new tiles
            for(int i = 0; i < playerTiles.length; i++){
                ScrabbleWord[] playedHere = findWordsAtPoint(playerTiles[i].x,playerTiles[i].y);
     
                //Check if the words are already added to the list, and if not add them
                for(int j = 0; j < playedHere.length; j++){
                    boolean isUnique = true;
                    for(int k = 0; k < playerWords.length; k++){
                        if(playerWords[k].equals(playedHere[j])){
                            isUnique = false;
                            break;
                        }
                    }

                    if(isUnique){
                        playerWords = Arrays.copyOf(playerWords,playerWords.length+1);
                        playerWords[playerWords.length-1] = playedHere[j];
                    }
                }
            }

            //See if the words placed touch existing tiles
            boolean touching = true;
            // After the first move, at least one formed word must reach a tile not placed this
            // turn.
            if(!isFirstMove()){
                touching = false;
                for(int j = 0; j < playerWords.length; j++){
                    //Check for connecting on this word
                    touching = wordTouchesOthers(playerWords[j]);
                    if(touching){break;}
                }
        
                if(!touching){
                    playStatus = "New tiles must touch existing tiles";
                    playStatusColour = new Color(186,0,0);
                }
            }

            // Now check if the words connect to existing words
            if(touching){
                //Now check if all words are in the word list
                for(int i = 0; i < playerWords.length; i++){
                    // Every formed word, cross words included, must be in the list, and the first
                    // invalid one is reported.
                    boolean valid = wordIsValid(playerWords[i].getWord());

                    if(!valid){
                        playStatus = playerWords[i].getWord() + " is not a valid word";
                        playStatusColour = new Color(186,0,0);
                        touching = false;
                        break;
                    }
                }
            }

            //Calculate the total points for all the words
            if(touching){
                int points = 0;
                for(int i = 0; i < playerWords.length; i++){
                    points += getWordPoints(playerWords[i]);
                }
                if(playerWords.length > 1){
                    playStatus = "Valid move [" + points + " points]";
                    playStatusColour = Color.white;
                } else if(playerWords.length == 1){
                    playStatus = playerWords[0].getWord() + " is a valid word [" + points + " points]";
                    playStatusColour = Color.white;
                } else {
                    //If there are no other words then it is the first move and the new tile can't be a valid word on its own
                    if(isFirstMove()){
                        String word = lettersPlayed[playerTiles[0].x][playerTiles[0].y].toUpperCase();
                        boolean valid = wordIsValid(word);

                        if(valid){
                            playStatus = word + " is a valid word [" + points + " points]";
                            playStatusColour = Color.white;
                        } else {
                            playStatus = word + " is not a valid word";
                            playStatusColour = new Color(186,0,0);
                        }
                    } else {
                        playStatus = "Word must touch other tiles";
                        playStatusColour = new Color(186,0,0);
                    }
                }
            }
        } else {
            // With no tiles placed, the status depends only on whose turn it is.
            if(currTurn.equals(main.playerId)){
                playStatus = "Your move";
                playStatusColour = Color.white;
            } else {
                playStatus = "Opponent's move";
                playStatusColour = Color.gray;
            }
        }
        repaint();
    }

    //This method fills the empty slots in the player's letter box with letters picked by the server, stopping when the bag is empty.
    public void pickPlayerLetters(){
        for(int i = 0; i < 7; i++){
            // Only null or empty slots are refilled, so the letters still held keep their places.
            if(playerLetters[i] == null || playerLetters[i].equals("")){
                String letter = pickLetter(true);

                // "0" from the server means the bag is empty; bagEnd then stops playWord from
                // asking again.
                if(letter.equals("0")){
                    bagEnd = true;
                    break;
                }
                playerLetters[i] = letter;
                repaint();
            }
        }
    }

    /**
     * This is true when every letter on the board was placed this turn, including an empty board
     * with nothing placed.
     */
    private boolean isFirstMove(){
        int letters = 0;
        for(int i = 0; i < lettersPlayed.length; i++){
            for(int j = 0; j < lettersPlayed[i].length; j++){
                if(!lettersPlayed[i][j].equals("")){letters++;}
            }
        }

        //Is the board blank?
        return letters == playerTiles.length;
    }

    //This method reads the contents from a url and organises it into a list of words.
    private void getWordList(){
        // Loading runs on its own thread so the constructor returns without waiting for the
        // download.
        new Thread(new Runnable(){
            public void run(){
                try {
                    InputStream in = new URL(wordListSource).openStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String line;
                    int i = 0;
                    while ((line = br.readLine()) != null) {
                        if(i == wordList.length){wordList = Arrays.copyOf(wordList,i*2);}
                        wordList[i] = line;
                        i++;
                    }
                } catch(Exception x){
                    x.printStackTrace();
                }
            }
        }).start();
    }

    //This method sends a request to the server to either pick a letter for a client.
    private String pickLetter(boolean player){
        ServerRequest r = new ServerRequest();
        r.fromId = main.playerId;
        r.method = "Pick-Letter";
        r.gameId = main.gameId;
        // "1" asks for a letter for the player and "0" otherwise.
        r.content = player ? "1" : "0";

        String[] reply = sendMessageToServer(r.toSendable(), true).split("\n");

        for(int i = 1; i < reply.length; i++){
            if(reply[i].equals("")){
                return reply[i+1];
            }
        }
        
        // This is the result when no blank line is found, e.g. on an empty reply.
        return "";
    }

    //This method returns the number of tiles of each letter that should be in the bag at the start of the game
    private int getLetterDist(String l){
        // The counts total 100 tiles, including two blanks written as " ".
        switch(l){
            case "A": return 9;
            case "B": return 2;
            case "C": return 2;
            case "D": return 4;
            case "E": return 12;
            case "F": return 2;
            case "G": return 3;
            case "H": return 2;
            case "I": return 9;
            case "J": return 1;
            case "K": return 1;
            case "L": return 4;
            case "M": return 2;
            case "N": return 6;
            case "O": return 8;
            case "P": return 2;
            case "Q": return 1;
            case "R": return 6;
            case "S": return 4;
            case "T": return 6;
            case "U": return 4;
            case "V": return 2;
            case "W": return 2;
            case "X": return 1;
            case "Y": return 2;
            case "Z": return 1;
            case " ": return 2;
        }
        return 0;
    }

    //This method returns the type of a tile, i.e. normal, double letter, double word etc
    private String getTileType(int x, int y){
        //Use y on this array to get the x part of the desired board
        if(y > 7){y = 14-y;}
        // Only rows 0 to 7 are stored and the rest are mirrored, e.g. y 9 reads row 5 and y 14
        // reads row 0, so the layout must keep 8 comma-separated rows of 15 characters. The row is
        // picked by y, the character by x.
        return String.valueOf(tileLayout.split(",")[y].charAt(x));
    }

    //The score of the given word
    private int getWordPoints(ScrabbleWord word){
        // D doubles and T triples the whole word, d and t double and triple one letter, and word
        // multipliers stack, e.g. two D squares give x4. Example: C on d, then A, then T on D
        // gives (3*2+1+1)*2 = 16.
        int points = 0;
        int wordMulti = 1;
        for(int i = 0; i < word.letters.length; i++){
            int locMulti = 1;
            
            //If the tile hasn't been used yet
            if(!specialUsed[word.pos[i].x][word.pos[i].y]){
                switch(getTileType(word.pos[i].x,word.pos[i].y)){
                    case "D": wordMulti *= 2; break;
                    case "d": locMulti = 2; break;
                    case "T": wordMulti *= 3; break;
                    case "t": locMulti = 3; break;
                }
            }
            
            points += getPoints(word.letters[i]) * locMulti;
        }
        return points * wordMulti;
    }
    
    //This method returns the value of a tile.
    private int getPoints(String letter){
        // Only uppercase letters score, and anything else, including the blank " ", gives 0.
        switch(letter){
            case "A": return 1;
            case "B": return 3;
            case "C": return 3;
            case "D": return 2;
            case "E": return 1;
            case "F": return 4;
            case "G": return 2;
            case "H": return 4;
            case "I": return 1;
            case "J": return 8;
            case "K": return 5;
            case "L": return 1;
            case "M": return 3;
            case "N": return 1;
            case "O": return 1;
            case "P": return 3;
            case "Q": return 10;
            case "R": return 1;
            case "S": return 1;
            case "T": return 1;
            case "U": return 1;
            case "V": return 4;
            case "W": return 4;
            case "X": return 8;
            case "Y": return 4;
            case "Z": return 10;
        }
        return 0;
    }

    @Override
	public void paintComponent(Graphics g) {
        super.paintComponent(g);
        drawOnCanvas(g);
    }
    
    //This method takes a rectangle and a piece of text and writes it in the middle of that rectangle
    private void drawCenteredString(Graphics g, String s, Rectangle r, FontMetrics fm){
        // Centres by width and font height, then adds the ascent because drawString takes the
        // baseline.
        g.drawString(s,  ((r.width - fm.stringWidth(s)) / 2) + r.x, ((r.height - fm.getHeight()) / 2) + fm.getAscent() + r.y);
    }

    //This method draws a letter tile with its points at the given position and size.
    private void drawLetter(Graphics g,String l, int x, int y, int size){
        //Background colour
        g.setColor(new Color(0xFF,0xDD,0x8F));
        g.fillRect(x,y,size,size);
        //Border Colour
        g.setColor(Color.BLACK);
        //Set the stroke
        ((Graphics2D)g).setStroke(new BasicStroke((int)(size/10D)));
        // The border stroke is a tenth of the tile size, e.g. 5 pixels for a 50-pixel tile.
        g.drawRect(x,y,size,size);
        //Set the stroke back
        ((Graphics2D)g).setStroke(new BasicStroke(1));

        Font f = new Font("SansSerif",Font.PLAIN,(int)(size*0.75));
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics(f);
        drawCenteredString(g, l.toUpperCase(), new Rectangle(x,y,size,size), fm);

        //draw points
        int points = getPoints(l);
        // A zero-point tile gets no number in its corner.
        if(points != 0){
            Font f2 = new Font("SansSerif",Font.PLAIN,(int)(size*0.25));
            g.setFont(f2);
            FontMetrics fm2 = g.getFontMetrics(f2);
            // The points sit in a quarter-size box at the top right of the tile.
            drawCenteredString(g, String.valueOf(points),new Rectangle((int)(x+(size*0.75)),(int)(y+(size/15D)),size/4,size/4),fm2);
        }
    }

    //This method draws each individual tile given the coordinates
    private void drawTile(Graphics g, String tileType, int x, int y,String letter){
        if(letter.equals("")){
            String tilePath = "blanktile.png";
            if(tileType.equals("X")){
                tilePath = "starttile.png";
            } else if(!tileType.equals("0")){
                // Lowercase codes load "<code>.png" and uppercase ones "<lowercase>w.png", e.g.
                // "t" gives "t.png" and "T" gives "tw.png".
                tilePath = tileType.toLowerCase()+((tileType.toLowerCase().equals(tileType)) ? ".png" : "w.png");
            }

            URL resourceUrl = getClass().getResource(tilePath);
            g.drawImage(new ImageIcon(resourceUrl).getImage(),x,y,tileSize,tileSize,null);
        } else {
            drawLetter(g,letter,x,y,tileSize);
        }
    }

    //This method loops through the layout of the board and draws all the necessary tiles
    private void drawTiles(Graphics g){
        Dimension size = getSize();

        //Calculate the tile size
        int side = Math.min(size.height-lettersHeight-scoresHeight, size.width); 
        // The board side is the smaller of the width and the height left between the bars, cut
        // into 15 whole tiles. For example, 800 by 900 gives bars of 90 and 135, a side of 675,
        // tiles of 45 and an offset of 62.
        tileSize = (int)(side/15D);

        int offset = (size.width - side)/2; //How much to offset the tiles by
        boardOffset = offset;

        String[] rows = tileLayout.split(",");
        
        int i,j;
        for(i = 0; i < rows.length; i++){
            for(j = 0; j < rows[i].length(); j++){
                // lettersPlayed is indexed [column][row] on screen, so j picks the column here.
                drawTile(g,String.valueOf(rows[i].charAt(j)),j*tileSize+offset,i*tileSize+scoresHeight,lettersPlayed[j][i]);
            }
        }

        //Draw tiles on the bottom half of the board
        i-=2;

        // After the first loop i is 8; stepping back to 6 and drawing rows 6 down to 0 onto screen
        // rows 8 to 14 mirrors the board without drawing the middle row 7 twice.
        int x,y; //How far down to draw the tiles in comparison to the pattern on the first half.
        for(x = 8,y = i ;y >= 0; y--,x++){
            for(j = 0; j < rows[y].length(); j++){
                drawTile(g,String.valueOf(rows[y].charAt(j)),j*tileSize+offset,x*tileSize+scoresHeight,lettersPlayed[j][x]);
            }
        }
    }

    //This method draws the letters at the bottom of the screen showing the user's current tiles
    private void drawPlayerLetters(Graphics g){
        Dimension size = getSize();

        //Draw the panel colour
        g.setColor(new Color(0x00,0xA8,0x00));
        g.fillRect(0,size.height-lettersHeight,size.width,lettersHeight);

        // Only the first slot is checked for null, so letters are drawn only once they have been
        // dealt.
        if(playerLetters[0] != null){
            
            //Calculate the size of each letter according to the height of the bar
            int lSize = (int)(lettersHeight/2D);
            int sWidth = (int)(size.width/7D); //The width available to each letter
            // For example, a width of 700 and a bar of 150 give 75-pixel tiles in 100-pixel slots
            // with 12 pixels of padding.
            int padding = (sWidth-lSize)/2; //How much padding to put on the sides of the letters so that all the 7 can be drawn in the width available to the panel

            for(int i = 0; i < playerLetters.length; i++){
                if(!playerLetters[i].equals("")){
                    drawLetter(g,playerLetters[i],(i * sWidth) + padding,size.height-lettersHeight + ((lettersHeight - lSize)/2),lSize);
                }
            }
        }

        //First write the playing message to inform the player what to do next
        g.setColor(playStatusColour);
        Font f = new Font("SansSerif",Font.PLAIN,16);
        g.setFont(f);
        g.drawString(playStatus,10,(size.height-lettersHeight)+10+(g.getFontMetrics(f).getHeight()/2));

        //Draw the play word button if the user as dragged letters out
        if(playStatusColour == Color.white && playerTiles.length > 0){
            g.setColor(new Color(0,0,playButtonHover ? 0xDE : 0xBA));
            Font f2 = new Font("SansSerif",Font.PLAIN,22);
            FontMetrics fm = g.getFontMetrics(f2);
            g.setFont(f2);

            int x = size.width - fm.stringWidth("  Play word  ");
            g.fillRect(x,size.height-lettersHeight,fm.stringWidth("  Play word  "),fm.getHeight());

            g.setColor(Color.white);
            drawCenteredString(g,"Play word",new Rectangle(x,size.height-lettersHeight,fm.stringWidth("  Play word  "),fm.getHeight()),fm);
        }
    }

    //This method draws the draggable tile at its correct location (this is just an overlay drawn on top of the current stage)
    private void drawDragTile(Graphics g){
        if(dragTile != null){
            drawLetter(g, dragTile,dragPos.x,dragPos.y,80);
        }
    }

    //This method draws the scores and who's turn it is to the top of the screen
    private void drawScores(Graphics g){
        Dimension size = getSize();
        //Draw the panel colour
        g.setColor(Color.blue);
        g.fillRect(0,0,size.width,scoresHeight);

        Font f = new Font("SansSerif",Font.PLAIN,18);
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics(f);
        
        //Divide the height and draw each players names
        if(players.length > 0){
            // Each player gets an equal share of the bar's height, and the player whose turn it is
            // is drawn in white.
            int h = scoresHeight/players.length;
            int y = 0;
            for(int i = 0; i < players.length; i++){
                g.setColor(players[i].id.equals(currTurn) ? Color.white : Color.gray);
                
                drawCenteredString(g,players[i].name,new Rectangle(10,y,fm.stringWidth(players[i].name),h),fm);

                //Align to the right edge
                String points = String.valueOf(players[i].score);
                drawCenteredString(g,points,new Rectangle(size.width-fm.stringWidth(points) - 10,y,fm.stringWidth(points),h),fm);
                y += h;
            }
        }
    }

    //This method draws everything each time needed.
    private void drawOnCanvas(Graphics g){
        Dimension size = this.getSize();

        g.setColor(new Color(0x00,0x80,0x00));
        g.fillRect(0,0,size.width,size.height);

        //Calculate the size of the player letters and scores bars
        scoresHeight = (int)(size.height/10D);
        // The bars take 1/10 and 3/20 of the height and must be set before drawTiles, which sizes
        // the board from them.
        lettersHeight = (int)(size.height/(20/3D));

        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // The drag tile is drawn last so it stays on top of everything else.
        drawTiles(g);
        drawScores(g);
		drawPlayerLetters(g);
        drawDragTile(g);
    }
}
