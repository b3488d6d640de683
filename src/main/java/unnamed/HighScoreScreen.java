/*
 * Runs name entry for a new high score and keeps one local score table of up to maxEntries
 * entries, stored in record 1 together with game progress fields. startEntry sets the score and
 * opens editing. updateInput is then polled each frame: when the inherited text entry ends with a
 * usable name, it calls addScore, which places the score, sorts the table descending and saves it.
 * loadScores runs from the constructor and must read fields in exactly the order saveScores writes
 * them. drawTable paints either this table or the context's leaderboard scores, depending on state
 * and screen index, and drawNameEntry paints the entry form with a blinking cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.PoppingManiaMIDlet;

public class HighScoreScreen extends TextEntry
{
	/**
	 * Creates a single table (index 0) of maxEntries slots and fills it from storage at once.
	 */
	public HighScoreScreen(MainGameCanvas main, GameContext owner)
	{
		super(main);
		// Must be set before loadScores, which calls canvas.openRecord(1).
		canvas = main;
		entries = new ScoreEntry[1][maxEntries];
		context = owner;
		loadScores();
	}


	/**
	 * Must run before addScore, because addScore's screen switch uses the GameState created here.
	 * The blink timer and cursor restart, and the empty buffer opens editing.
	 */
	public void startEntry(int score)
	{
		startTime = System.currentTimeMillis();
		cursorVisible = true;
		this.score = score;
		beginEdit("");
		screens = new GameState();
	}


	/**
	 * The block runs only while handleKeys reports that editing was active at the start of the
	 * frame. That includes the frame on which editing ends, which is when the committed name is
	 * read.
	 */
	public void updateInput()
	{
		if (handleKeys())
		{
			name = getBuffer();
			// Names longer than maxNameLength (5) push scrollIndex to the end. If a later deletion
			// leaves scrollIndex past the name, for example 6 against a 5-letter name, scrollIndex
			// resets to 0 and editing reopens with the current text.
			if(name.length()>maxNameLength) {
				scrollIndex =name.length();
			}else if(scrollIndex > name.length()){
				scrollIndex=0;
				beginEdit(name);
			}
			if (!isEditing())
			{
				name = getCommitted();
				System.out.println( name );
				// An empty name or one starting with a space reopens editing with an empty buffer;
				// any other name is trimmed and added. The table index must be 0, since entries
				// holds only one table.
				if(name.equals("") || " ".equals(""+name.charAt(0)))
					beginEdit("");
				else
					addScore(name.trim(), score, GameContext.selectedIndex);
			}
			// Cursor blinks: hidden after 500 ms, shown again after 1000 ms
			if ((System.currentTimeMillis() - startTime > 500) && cursorVisible)
			{
				cursorVisible = false;
			}
			else if (System.currentTimeMillis() - startTime > 1000)
			{
				// Restarting startTime begins the next 1000 ms blink cycle; the blink only
				// advances while editing is active.
				startTime = System.currentTimeMillis();
				cursorVisible = true;
			}
		}
	}

	public void paint(Graphics g)
	{
		drawNameEntry(g);
	}


	/**
	 * Takes the first empty slot. If every slot is full, only the last one is compared; after
	 * sortEntries it holds the lowest score. Example: with the lowest score at 120, a new 150
	 * replaces it and the sort moves it up, while a new 100 leaves the table unchanged but still
	 * switches screens. found ends true for any non-empty table, so the save always runs.
	 */
	public void addScore(String name, int score, int table)
	{
		boolean found = false;
		int i;
		for (i = 0; i < entries[table].length; i++)
		{
			if (entries[table][i] == null)
			{
				entries[table][i] = new ScoreEntry();
				entries[table][i].name = name;
				entries[table][i].score = score;
				// leaderboardEnabled is compared with the string "true". With a non-empty
				// leaderboard URL the game moves to state 16, and newHighScore and the screen are
				// left untouched.
				if(PoppingManiaMIDlet.leaderboardEnabled.equals("true") && PoppingManiaMIDlet.leaderboardUrl!=null &&!PoppingManiaMIDlet.leaderboardUrl.equals(""))
				{
					GameContext.state = 16;
				}
				else {
				GameScreen.currentState = 5;
				GameContext.screenTimer = 0;
				screens.switchScreen(1,true);
				newHighScore =true;
				}
				found = true;
				break;
			}
			else if (i == entries[table].length - 1)
			{
				// Table full: the last slot takes the new score only if it is higher
				if (entries[table][i].score < score)
				{
					entries[table][i].name = name;
					entries[table][i].score = score;
				}
				GameScreen.currentState = 5;
				GameContext.screenTimer = 0;
				screens.switchScreen(1,true);
				newHighScore =true;
				found = true;
			}

		}
		// A descending sort keeps the lowest score in the last slot, which the full-table check
		// above relies on.
		sortEntries(false, table);
		if (found)
		{
			// Set before saveScores so the saved flag is written as true.
			GameContext.saved = true;
			saveScores();
		}
	}


	/**
	 * The state and screen index choose the view: 5 with index 1 or 12 with index 2 shows the
	 * local table, and 6 with index 1 or 17 with index 2 shows leaderboard scores.
	 */
	public void drawTable(Graphics g, int state)
	{
		int halfWidth = GameContext.width >> 1;
		int halfHeight = GameContext.height >> 1;

		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		// space is a quarter of the font height. Example: height 16 gives space 4, headers at y
		// 90, and rows starting at tableY = 70 + 4 + 32 = 106.
		int space = canvas.font.getHeight() >> 2;
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		int height = canvas.font.getHeight();
		// Column widths come from fixed sample strings, and startX centres their combined width on
		// screen.
		int firstColWidth = canvas.font.stringWidth("               ");
		int secondColWidth = canvas.font.stringWidth("names");
		int thirdColumnWidth = canvas.font.stringWidth("99999");
		int totalWidth = firstColWidth + secondColWidth + thirdColumnWidth;
		int y = 70;
		int tableY = y + space + (height << 1);
		int startX = (GameContext.width - totalWidth) >> 1;
		String title = null;
		if ((state == 5 && canvas.screenManager.getIndex() == 1) || (state == 12 && canvas.screenManager.getIndex() == 2))
		{
			if ((state == 5 && canvas.screenManager.getIndex() == 1))
			{
				title =canvas.getText(18);
			}
			else
			{
				title = canvas.getText(18);
			}

		}
		else if ((state == 6 && canvas.screenManager.getIndex() == 1) || (state == 17 && canvas.screenManager.getIndex() == 2))
		{
			title =canvas.getText(49);
		}
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		canvas.font.drawString(g, title, GameContext.width >> 1, y, Graphics.HCENTER | Graphics.TOP);
		if (!title.equals("leaderboard"))
		{
			g.setClip(0, 0, GameContext.width, GameContext.height);
		}
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		String nameHeader= canvas.getText(35);
		int columnWidth = canvas.font.stringWidth(nameHeader);
		String scoreHeader= canvas.getText(42);
		int scoreColumnWidth = canvas.font.stringWidth(scoreHeader);
		// The name header is centred within the width of "names", and the score header is centred
		// within the "99999" column that follows both other widths.
		int firstColX = startX + ((secondColWidth - columnWidth) >> 1);
		int thirdColX = startX + secondColWidth + firstColWidth + ((thirdColumnWidth - scoreColumnWidth) >> 1);
		canvas.font.drawString(g, nameHeader, firstColX, y + space + height, Graphics.LEFT | Graphics.TOP);
		canvas.font.drawString(g, scoreHeader, thirdColX, y + space + height, Graphics.LEFT | Graphics.TOP);
		// Rows are drawn unless a local-table state has an empty first slot or a leaderboard state
		// has no entries; those cases fall through to the message below.
		if ((state != 5 && state != 12 || entries[GameContext.selectedIndex][0] != null) && (state != 6 && state != 17 || context.leaderboardScores.entryCount != 0))
		{
			int rowY = tableY;
			if ((state == 5 && canvas.screenManager.getIndex() == 1) || (state == 12 && canvas.screenManager.getIndex() == 2))
			{
				for (int row = 0; row < entries[GameContext.selectedIndex].length; row++)
				{
					if (entries[GameContext.selectedIndex][row] != null)
					{
						canvas.font.setGlyphs(MainGameCanvas.styleDefault);
						// Each slot index steps one font height down, so null slots leave blank
						// rows rather than closing up.
						canvas.font.drawString(g, entries[GameContext.selectedIndex][row].name, firstColX + (columnWidth >> 1), rowY + height * row, Graphics.HCENTER | Graphics.TOP);
						// Scores are right-aligned to the table's right edge
						int scoreX = startX + totalWidth - canvas.font.stringWidth("" + entries[GameContext.selectedIndex][row].score);
						canvas.font.drawString(g, "" + entries[GameContext.selectedIndex][row].score, scoreX, rowY + height * row, Graphics.LEFT | Graphics.TOP);
					}
				}
				// State 12, and state 5 after a new high score, show command 7; state 5 otherwise
				// shows command 1.
				if (state == 12)
				{
					context.drawCommands( -1, 7, g,false);
					return;
				}
				if (state == 5)
				{
					if(newHighScore){
						context.drawCommands( -1, 7, g,false);
						return;
					}
					context.drawCommands( -1, 1, g,false);
					return;
				}
				return;
			}
			if ((state == 6 && canvas.screenManager.getIndex() == 1) || (state == 17 && canvas.screenManager.getIndex() == 2))
			{
				// Only the answer "YES" lists leaderboard rows; any other answer is painted as a
				// centred message on a filled background.
				if (Strings.answer.equals("YES"))
				{
					for (int row = 0; row < context.leaderboardScores.scores.length; row++)
					{
						// Slots at or past entryCount are skipped even if they hold data.
						if (context.leaderboardScores.scores[row] != null && row < context.leaderboardScores.entryCount)
						{
							canvas.font.setGlyphs(MainGameCanvas.styleDefault);
							canvas.font.drawString(g, context.leaderboardScores.scores[row].name, startX, rowY + height * row, Graphics.LEFT | Graphics.TOP);
							int scoreX = startX + totalWidth - canvas.font.stringWidth("" + context.leaderboardScores.scores[row].score);
							canvas.font.drawString(g, "" + context.leaderboardScores.scores[row].score, scoreX, rowY + height * row, Graphics.LEFT | Graphics.TOP);
						}
					}
					if (state == 17)
					{
						context.drawCommands( -1, 7, g,false);
						return;
					}
					if (state == 6)
					{
						context.drawCommands( -1, 1, g,false);
						return;
					}
					return;
				}
				g.setColor(0xf8f48c);
				g.fillRect(0,0,GameContext.width, GameContext.height);
				canvas.font.setGlyphs(MainGameCanvas.styleDefault);
				canvas.font.drawString(g, Strings.answer, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.TOP);
				if (state == 17)
				{
					context.drawCommands( -1, 7, g,false);
					return;
				}
				if (state == 6)
				{
					context.drawCommands( -1, 1, g,false);
				}
			}
			return;
		}
		// Reached when there is nothing to list. Local states and a "YES" leaderboard answer show
		// text 40 just above centre; other answers show the answer text instead.
		if (Strings.answer.equals("YES") && (state == 6 || state == 17) || state == 5 || state == 12)
		{
			canvas.font.setGlyphs(MainGameCanvas.styleDefault);
			int textHeight = canvas.font.getHeight();
			canvas.font.drawString(g, MainGameCanvas.texts.get(40), halfWidth, halfHeight-textHeight, Graphics.HCENTER | Graphics.TOP);
			if (state != 5 && state != 6)
			{
				context.drawCommands( 7, -1, g,false);
			}
			else if(newHighScore){
				context.drawCommands( -1, 7, g,false);
			}
			else
			{context.drawCommands( -1, 1, g,false);
			}
		}
		else
		{
			g.setColor(0xf8f48c);
			g.fillRect(0,0,GameContext.width, GameContext.height);
			canvas.font.setGlyphs(MainGameCanvas.styleDefault);
			canvas.font.drawString(g, Strings.answer, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.TOP);
			if (state != 5 && state != 6)
			{
				context.drawCommands( -1, 7, g,false);
			}
			else
			{
				context.drawCommands( -1, 1, g,false);
			}
		}
	}


	/**
	 * The block's height is summed from padding, line heights and six gaps, then centred
	 * vertically. Title, score, message, name and delete hint are stacked down from there.
	 */
	public void drawNameEntry(Graphics g)
	{
		int totalHeight = (GameContext.padding << 1) + GameContext.lineHeight + GameContext.lineHeight + (GameContext.lineHeight << 1) + MenuView.gap * 6;
		int y = ((GameContext.height - totalHeight) >> 1);
		String title = canvas.texts.get(36);
		String score = "" + this.score;
		String message = canvas.texts.get(37);
		String name = this.name;
		String deleteHint = canvas.texts.get(31);
		int titleY = y + MenuView.gap;
		int scoreY = titleY + GameContext.padding;
		int messageY = scoreY + GameContext.lineHeight + (MenuView.gap << 1);
		int nameY = messageY + GameContext.padding + (MenuView.gap << 1);
		int deleteY = nameY + (GameContext.lineHeight << 1) + MenuView.gap;
		int nameX;
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		int nameWidth = canvas.font.stringWidth(name);
		// The left edge is recomputed from the current width, so the name stays centred as it
		// grows and the cursor sits right after its last glyph.
		nameX = ((GameContext.width - nameWidth) >> 1);
		// Title area
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		canvas.font.drawString(g, title, GameContext.width >> 1, titleY, Graphics.HCENTER | Graphics.TOP);
		// Score
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		canvas.font.drawString(g, score, GameContext.width >> 1, scoreY, Graphics.HCENTER | Graphics.TOP);
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		canvas.font.drawString(g, message, GameContext.width >> 1, messageY, Graphics.HCENTER | Graphics.TOP);
		// Enter Name field area
		canvas.font.setGlyphs(MainGameCanvas.styleDefault);
		canvas.font.drawString(g, name , nameX, nameY,
				  Graphics.LEFT | Graphics.TOP );

		canvas.font.drawString(g, deleteHint, GameContext.width >> 1, deleteY,
				Graphics.HCENTER | Graphics.TOP);
		if (cursorVisible)
		{
			int cursorX = nameX + canvas.font.stringWidth(this.name);
			int cursorY = nameY;
			g.setColor(0x000000);
			Draw.fillRect(g, cursorX, cursorY,
					2, GameContext.lineHeight);
		}
		// Soft key hints
		if (this.name.length() > 0)
		{
		// Command 5 is offered only once at least one character has been typed.
		context.drawCommands( 5, 7, g,false);
		}
		else
		{
		context.drawCommands( -1, 7, g,false);
		}
	}


	/**
	 * Exchange sort comparing every pair j < k. Pairs that involve a null are skipped, so null
	 * slots stay put. Example, descending: [50, 80, 30] becomes [80, 50, 30] after j = 0 swaps
	 * with 80, and j = 1 makes no further swap.
	 */
	public void sortEntries(boolean ascending, int table)
	{
		int j = 0;
		int k = 0;

		if (!ascending)
		{
			for (j = 0; j < entries[table].length; j++)
			{
				for (k = j + 1; k < entries[table].length; k++)
				{
					if (entries[table][j] == null || entries[table][k] == null)
					{
						continue;
					}
					if (entries[table][j].score < entries[table][k].score)
					{
						ScoreEntry temp = entries[table][j];
						entries[table][j] = entries[table][k];
						entries[table][k] = temp;
					}
				}
			}
		}
		else
		{
			for (j = 0; j < entries[table].length; j++)
			{
				for (k = j + 1; k < entries[table].length; k++)
				{
					if (entries[table][j] == null || entries[table][k] == null)
					{
						continue;
					}
					if (entries[table][j].score > entries[table][k].score)
					{
						ScoreEntry temp = entries[table][j];
						entries[table][j] = entries[table][k];
						entries[table][k] = temp;
					}
				}
			}
		}
	}


	/**
	 * Reads through Draw's shared readPos cursor in saveScores' write order: level, score, stage,
	 * an optional wallpaper int, the saved flag, then one name and score pair per slot. The
	 * wallpaper int appears only when wallpapersEnabled, so both methods must agree on that flag.
	 */
	public void loadScores()
	{
		int i = 0;
		int j = 0;
		Draw.readPos = 0;
		Draw.record = canvas.openRecord(1);

		if (Draw.record != null)
		{
			GameContext.savedLevel = Draw.readInt();
			GameContext.score = Draw.readInt();
			GameContext.previousScore = GameContext.score;
			GameContext.stage = Draw.readInt();
			if(PoppingManiaMIDlet.wallpapersEnabled)
			GameContext.unlockedWallpapers = Draw.readInt();
			GameContext.saved = Draw.readBoolean();
			System.out.println("loadgame.level..."+ GameContext.savedLevel);
			System.out.println("loadgame.score..."+ GameContext.score);
			for (i = 0; i <=0; i++ )
			{
				for (j = 0; j < entries[0].length; j++)
				{
					String tempName = Draw.readString();
					int tempScore = Draw.readInt();
					// The pair is read even when skipped, so the cursor stays aligned for the next
					// slot. An empty name marks an unused slot, matching what saveScores writes
					// for null slots.
					if (tempName.equals("") || entries[i][j] != null)
					{
						continue;
					}
					entries[i][j] = new ScoreEntry();
					entries[i][j].name = tempName;
					entries[i][j].score = tempScore;
					System.out.println("loadgame.level..."+ i+" "+ j+" "+ entries[i][j].name+" "+entries[i][j].score);
				}
			}
		}
		else
		{
			System.out.println("Unable to load");
			for (i = 0; i <= 0; i++ )
			{
				for (j = 0; j < entries[GameContext.selectedIndex].length; j++)
				{
					if (entries[i][j] != null)
					{
						// With no record, existing entries are cleared in place and the slots are
						// not set to null.
						entries[i][j].clear();
					}
				}
			}
		}
		// A stored level above 10 wraps back to 1.
		if (GameContext.savedLevel > 10)
		{
			GameContext.savedLevel = 1;
		}
	}


	/**
	 * Resets progress and empties the in-memory table only; nothing is written until saveScores
	 * runs.
	 */
	public void resetScores()
	{
		GameContext.level = 1;
		GameContext.savedLevel = 1;
		GameContext.round = 0;
		GameContext.score = 0;
		GameContext.totalScore = 0;
		GameContext.stage = -1;
		GameContext.unlockedWallpapers = 0;
		GameContext.allUnlocked = false;
		GameContext.saved = false;
		GameContext.previousScore = 0;
		int i = 0;
		int j = 0;
		for (i = 0; i <= 0; i++ )
		{
			for (j = 0; j < entries[0].length; j++)
			{
				if (entries[i][j] != null)
				{
					entries[i][j] = null;
				}
			}
		}
	}


	/**
	 * Builds a fresh 512-byte buffer and stores it as record 1, in the order loadScores reads.
	 */
	public void saveScores()
	{
		int i = 0;
		int j = 0;
		Draw.writePos = 0;
		Draw.buffer = new byte[0x200];
		GameContext.savedLevel = GameContext.level;
		// Example with score 200 and totalScore 500: in state 9 both score and previousScore
		// become 500; otherwise previousScore keeps 200 and score becomes 500.
		if(GameContext.state == 9){
			GameContext.score = GameContext.totalScore;
			GameContext.previousScore = GameContext.score;
		}
		else
		{
			GameContext.previousScore = GameContext.score;
			GameContext.score = GameContext.totalScore;
		}
		Draw.writeInt(GameContext.savedLevel);
		Draw.writeInt(GameContext.score);
		Draw.writeInt(GameContext.stage);
		if(PoppingManiaMIDlet.wallpapersEnabled) {

			Draw.writeInt(GameContext.unlockedWallpapers);
			// allUnlocked is set only when exactly 5 wallpapers are unlocked, and only while
			// wallpapers are enabled.
			if(GameContext.unlockedWallpapers==5)
				GameContext.allUnlocked =true;
		}
		Draw.writeBoolean(GameContext.saved);
		// A null slot is written as an empty name and 0, so every slot takes one pair and
		// loadScores can read a fixed count.
		for (i = 0; i <=0; i++ )
		{
			for (j = 0; j < entries[0].length; j++)
			{
				if (entries[i][j] != null)
				{
					Draw.writeString(entries[i][j].name);
					Draw.writeInt(entries[i][j].score);
					System.out.println("loadgame.level..."+ i+" "+ j+" "+ entries[i][j].name+" "+entries[i][j].score);
				}
				else
				{
					Draw.writeString("");
					Draw.writeInt(0);
				}
			}
		}
		canvas.saveRecord(1, Draw.buffer);
		// These clamps apply after writing, so the record itself can hold a level or stage above
		// 10; on load only savedLevel is clamped.
		if (GameContext.savedLevel > 10)
		{
			GameContext.savedLevel = 1;
			GameContext.level = GameContext.savedLevel;
		}
		if (GameContext.stage > 10)
		{
			GameContext.stage = 1;
		}
	}

	/**
	 * Indexed as [table][slot], with only table 0 in use.
	 */
	private ScoreEntry entries[][];
	public int score = 0;
	private MainGameCanvas canvas;
	public String name = "";
	private long startTime;
	int scrollIndex = 0;
	/**
	 * TextEntry.filterKey also reads maxNameLength.
	 */
	public static int maxEntries = 10, maxNameLength = 5;
	GameState screens;
	GameContext context;
	int spacing = 2;
	/**
	 * Static, and set by addScore outside the leaderboard path; drawTable uses it to choose
	 * between command 7 and command 1.
	 */
	public static boolean newHighScore;
	int pendingCount=0;
}
