/*
 * Displays a titled, paged canvas that is either a selectable list (menuType 0) or a scrolling
 * detail text (menuType 1). All content lives in one text buffer. wrapText breaks it into
 * screen-width lines and records each line's end offset in lineOffsets, and each list entry
 * remembers which of those lines it covers. paint draws a header row with the title and page
 * number, then visibleRows lines from topIndex, highlighting the selected entry. Keys and taps
 * move topIndex through scrollTo or change the selection through checkEntry and moveSelection.
 * setTitleAndText clears everything first, so entries must be added with addEntry after it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListScreen extends BaseCanvas implements CommandListener {
	String[] choices = null;
	/**
	 * With mode 1, selectKey toggles the highlighted entry and LEFT/RIGHT only move the highlight.
	 * With mode 0, moving the highlight also checks the entry.
	 */
	private int selectMode = 0;// 0表无状态，1是多选，默认是0
	/**
	 * Index into entries of the highlighted item. It stays -1 until reset sets it to 0, so on a
	 * fresh screen the first RIGHT press selects entry 0.
	 */
	private int selectedIndex = -1;
	private int selectKey = BaseCanvas.leftSoftKeyCode; //选择模式下的确认键keycode
	public static int textColor = 0xFFFFFF, backColor = 0x80, itemColor = 0xFFFFFF, titleColor = 0xFFFFFF;
	/**
	 * These are static, so every ListScreen shares the values computed by the most recently
	 * constructed one.
	 */
	public static int lineHeight, visibleRows;//visibleRows可显示的多少行

	/**
	 * Line k spans from element k-1 (or offset 0 when k is 0) up to element k, which is the buffer
	 * offset just past its end.
	 */
	private Vector lineOffsets;//纪录换行信息
	private String pageTitle;
	private int lastLength;
	private StringBuffer textBuffer;//text内容
	/**
	 * Entries are appended in line order, and drawLine relies on that order to stop scanning
	 * early.
	 */
	private Vector entries;//根据不同类型，记录list的列表
	public Displayable parent;
	private static Graphics screenGraphics = null;
	boolean hidden = false;
	String[] commandLabels ={"确定"};

	boolean busy = false;
	int menuType = 0; //0 选择列表  1 详细内容
	int screenHeight = 0;

	private int topIndex;//屏幕显示的第一行
	int scrollWidth = 0;
	boolean scrollable = false;


	public ListScreen(Displayable parent, int menuType) {

		if (parent != null)
			this.parent = parent;
		this.menuType = menuType;

		if (ScreenMetrics.screenWidth == 0)
			ScreenMetrics.screenWidth = getWidth();
		if (screenHeight==0) {
			screenHeight = getHeight()-1;
		}

		lineHeight = ScreenMetrics.fontHeight + 2;
		// Row 0 holds the header, hence the decrement below. For example, a 320-pixel canvas gives
		// screenHeight 319; with a 14-pixel font, lineHeight is 16 and 319/16 = 19 rows, leaving
		// 18 for content.
		visibleRows = screenHeight / (ScreenMetrics.fontHeight + 2);
		lineOffsets = new Vector();
		entries = new Vector();
		visibleRows -= 1;
		pageTitle = "";
		textBuffer = new StringBuffer();
		lastLength = 0;

		if(scrollable && menuType == 0)
			scrollWidth = ScreenMetrics.hanWidth;

		// Commands are attached only when useCommands is set. Each OK command's priority equals
		// its index in commandLabels, and commandAction uses it to tell them apart.
		if (useCommands) {
			this.setCommandListener(this);
			if (menuType==0){
				for (int i = 0; i < commandLabels.length; i++)
					this.addCommand(new Command(commandLabels[i], Command.OK, i));
				this.addCommand(new Command("返回", Command.CANCEL, commandLabels.length));
			}else{
				this.addCommand(new Command("返回", Command.CANCEL, 1));
				
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK ) {
			if (menuType==0 && useCommands){
				// Each OK command's priority is its index in commandLabels, so priority 0 is the
				// first label.
				int style = c.getPriority();
				switch (style) {
				case 0:
					onSelect();
					break;
				}
			}
		} else if (c.getCommandType() == Command.CANCEL) {
			goBack();
		}
	}

	private void onSelect() {
	}

	/**
	 * parsedUpTo must be zeroed so the next wrap measures from the start of the emptied buffer.
	 */
	public void reset() {
		topIndex = 0;
		parsedUpTo = 0;
		textBuffer.setLength(0);
		lastVisibleEnd = 0;
		parsedUpTo = 0;
		selectedIndex = 0;
		choices = null;
		lineOffsets.removeAllElements();
		entries.removeAllElements();
	}

	public void setTitleAndText(String title, String text) {
		reset();
		if(title!=null)
			this.pageTitle = title;
		if (text != null) {
			// The trailing newline ends the text on its own line, so entries added afterwards
			// begin on a fresh line.
			textBuffer.append(text + "\n");
			lastLength = text.length();
			relayout();
		}
	}
	
	/**
	 * 
	 * @param mode 选择模式
	 * @param key 确认键的keycode
	 */
	public void setSelectMode(int mode, int key) {
		if(key!=0)
			this.selectKey = key;
		this.selectMode = mode;
	}

	private void drawHeader(Graphics g) {
		g.setColor(backColor);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, lineHeight);
		g.setColor(titleColor);
		g.drawString(pageTitle, 0, 0, Graphics.TOP|Graphics.LEFT);	
		// Both page numbers round up. With visibleRows 18 and 40 lines, the total is (40+17)/18 =
		// 3, and topIndex 22 (the clamped last page) gives (22+35)/18 = 3.
		int lastIndex = (this.lineOffsets.size()+visibleRows-1)/visibleRows;
		int index = (this.topIndex+visibleRows+visibleRows-1)/visibleRows;
		String pageNum = Integer.toString(index)+"/";
		pageNum += lastIndex; 
		g.setColor(backColor);
		g.fillRect((ScreenMetrics.screenWidth- ScreenMetrics.digitWidth*pageNum.length())-1, 0, ScreenMetrics.screenWidth-scrollWidth, lineHeight);
		g.setColor(0x0000FFFF);
		g.drawString(pageNum, ScreenMetrics.screenWidth, 0, Graphics.TOP|Graphics.RIGHT);

	}
	
	/**
	 * 绘制文本的某一页
	 */
	private void drawPage(Graphics g, int topLine) {
		int start = 0;
		if (topLine <= 0 | this.lineOffsets.size() <= 0
				| this.lineOffsets.size() < topLine) {
			start = 0;
		} else {
			// A page starts where the line before topLine ended.
			start = ((Integer) lineOffsets.elementAt(topLine - 1)).intValue();
		}
		int end=0;
		for (int i = 0; i < visibleRows;i++) {
			if((topLine+i) >= lineOffsets.size())
				break;
			end = ((Integer) lineOffsets.elementAt(topLine + i)).intValue();

			char buf[] = new char[end - start];
			textBuffer.getChars(start, end, buf, 0);
			// The row is i+1 because row 0 is the header.
			this.drawLine(g, i + 1, buf, topLine + i);
			start = end;
		}
		// relayout compares against this value to decide whether the last visible line moved and a
		// repaint is needed.
		lastVisibleEnd = end;
	}

	protected void paint(Graphics g) {
		// Kept in a static field for drawScrollBar, which takes no Graphics parameter.
		screenGraphics = g;
		MainMenu.drawTiles(g);
		if (firstPaint) {
			firstPaint = false;
		}
		this.drawHeader(g);
		g.setColor(textColor);
		this.drawPage(g, topIndex);
		if(lineOffsets!=null && lineOffsets.size()>visibleRows && menuType == 0 && scrollable){
			drawScrollBar();
		}
	}
	
	public void drawScrollBar(){
		screenGraphics.setColor(0);
		screenGraphics.drawRect(ScreenMetrics.screenWidth - scrollWidth , lineHeight+2, 7, screenHeight-lineHeight-6);
		int index = 1;
		if(this.topIndex == 0)
			index = 1;
		else if(this.topIndex > 0 && this.topIndex + visibleRows <this.lineOffsets.size() )
			index = (screenHeight-lineHeight-2)/this.lineOffsets.size()*this.topIndex;
		else if(this.topIndex + visibleRows >= this.lineOffsets.size())
			index = screenHeight-lineHeight-12;
		screenGraphics.fillRect(ScreenMetrics.screenWidth - scrollWidth , lineHeight+2+index, 7, 4);
		screenGraphics.setColor(0xffffff);
	}

	protected void goBack() {
		Qian.show(parent);
	}

	protected void keyPressed(int keyCode) {
		lastKey = keyCode;
		// In multi-select mode the confirm key acts on the highlighted entry through its first
		// line and skips the navigation below.
		if(keyCode == selectKey && selectMode == 1){
			if (selectedIndex >= 0 && selectedIndex < entries.size())
				checkItem(((ListItem)entries.elementAt(selectedIndex)).lineStart);
			return;
		}
		int action = getGameAction(keyCode);
		switch (action) {
		case UP:
			scrollTo(topIndex - visibleRows);
			break;
		case DOWN:
			scrollTo(topIndex + visibleRows);
			break;
		case RIGHT:
			moveSelection(1);
			break;
		case LEFT:
			moveSelection(-1);

			break;
		default:
			break;
		}
	}

	protected void pointerReleased(int x, int y) {
		// A header-height square in the top-left corner works as a back button.
		if(y<= lineHeight && x <= lineHeight ){
			goBack();
			return;
		}
		if(isScrollBarArea(x, y)){
            // The >> operator binds tighter than >, so y is compared with half of the height below
            // the header.
            if(y > (screenHeight - lineHeight) >> 1)
            	scrollTo(topIndex + visibleRows);
            else
			    scrollTo(topIndex - visibleRows);
			return;
		}
		if (menuType == 0) {// 选择列表
			// indexAt yields a line number, and checkEntry finds the entry that covers that line.
			int index = indexAt(x, y);
			if (index >= 0)
				checkEntry(index, true);
		} else {// 详细内容
			if (y < ScreenMetrics.screenHeight / 2)
				scrollTo(topIndex - visibleRows);
			else
				scrollTo(topIndex + visibleRows);
		}
	}
	
	private void scrollTo(int newTopIndex){
		// topIndex is clamped so the last page stays full. With 40 lines and 18 rows, scrollTo(36)
		// lands on 22; a negative result becomes 0.
		if( newTopIndex + visibleRows < lineOffsets.size()){
			topIndex = newTopIndex;
		}
		else{
			topIndex = lineOffsets.size() - visibleRows;
		}
		if (topIndex < 0)
			topIndex = 0;
		repaint();
	}

	int lastKey = -999;

	protected void keyReleased(int keyCode) {
		// A release counts only when it matches the last pressed key and no Commands are handling
		// the soft keys.
		if (lastKey == keyCode && !useCommands){
			if (keyCode == rightSoftKeyCode)
				goBack();
			else if (keyCode == leftSoftKeyCode){
				if(menuType == 0){
					onSelect();
				}
			}
		}
		// Resetting lastKey means a later release without a matching press is ignored.
		lastKey = -999;
	}

	protected void hideNotify() {
		if (!hidden) {
			hidden = true;
		}
	}

	protected void showNotify() {
		firstPaint = true;
	}

	boolean firstPaint = true;
	private int lastVisibleEnd; //最后一行可见行的在字符串中的offset
	private int parsedUpTo = 0;

	/**
	 * Wrapping is incremental. It resumes at parsedUpTo, measures only text not yet wrapped, and
	 * appends the end offset of each new line. It returns how many lines it added, which addEntry
	 * uses to place an entry.
	 */
	private int wrapText(String textToAppend) {
		if (textToAppend != null)
			textBuffer.append(textToAppend + "\n");
		char buf[] = new char[textBuffer.length()];
		int parsedUpTo = this.parsedUpTo;
		int lineCount = 0;
		textBuffer.getChars(0, textBuffer.length(), buf, 0);
		while (parsedUpTo < textBuffer.length()) {
			int lineLength = measureLine(buf, ScreenMetrics.screenWidth - scrollWidth, parsedUpTo);
			// A zero length happens when a single character is already wider than the line.
			// Wrapping stops there instead of looping forever.
			if (lineLength <= 0) {
				break;
			} else {
				parsedUpTo += lineLength;
				lineOffsets.addElement(new Integer(parsedUpTo));
				lineCount++;
			}
		}
		// Written back so the next call resumes after the text already wrapped.
		this.parsedUpTo = parsedUpTo;
		return lineCount;
	}

	/**
	 * Counts characters until a newline or until the width would pass maxWidth; the overflowing
	 * character starts the next line. With 12-pixel characters and maxWidth 100, the ninth
	 * character reaches 108, so the line holds 8.
	 */
	public static int measureLine(char[] source, int maxWidth, int start) {
		Font f = ScreenMetrics.font;
		int width = 0;
		int i = start;
		for (; i < source.length; i++) {
			if (source[i] == '\n') {
				// The newline belongs to this line, so the next line starts after it.
				++i;
				break;
			} else {
				width += f.charWidth(source[i]);
				if (width > maxWidth)
					break;
			}
		}

		return i - start;
	}

	/**
	 * Rewrapping resumes at parsedUpTo, so the whole line table is rebuilt only when parsedUpTo is
	 * 0, as after the reset in setTitleAndText.
	 */
	private void relayout() {
		if (!lineOffsets.isEmpty())
			lineOffsets.removeAllElements();
		wrapText(null);
		if (screenGraphics != null) {
			int count = 0;
			// count is the offset from topIndex to the last visible line: visibleRows-1 on a full
			// page, fewer when the text is shorter.
			if (visibleRows <= lineOffsets.size())
				count = visibleRows - 1;
			else
				count = lineOffsets.size() - 1;
			int visibleEnd = this.topIndex + count;
			if (visibleEnd < lineOffsets.size() && visibleEnd>=0) {
				if ( ((Integer) lineOffsets.elementAt(visibleEnd)).intValue() != 
					this.lastVisibleEnd) {
					this.repaint();
				}
			}
		}
	}

	/**
	 * Draws at the given screen row with CR and LF removed, filling the background first when the
	 * line belongs to the selected entry.
	 */
	public void drawLine(Graphics g, int row, char[] source, int line) {
		g.setColor(itemColor);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < source.length; i++) {
			if (source[i] != '\r' && source[i] != '\n')
				sb.append(source[i]);
		}
		for(int i=0;i<entries.size();i++){
			ListItem item = (ListItem)entries.elementAt(i);
			// Entries are in line order, so once one starts after this line, no later entry can
			// cover it.
			if(item.lineStart > line)
				break;
			if(item.lineStart <= line && item.lineStart + item.lineCount > line){
				if(selectedIndex == i){
					g.setColor(backColor);
					g.fillRect(0, row*lineHeight, ScreenMetrics.screenWidth-scrollWidth, lineHeight);
					g.setColor(textColor);
				}
				// An entry's later lines fall through to the plain drawString at the end.
				if( item.lineStart == line){
					g.drawString(sb.toString(), 0, row * lineHeight, Graphics.TOP
							| Graphics.LEFT);
					return;
				}
			}
		}
		g.drawString(sb.toString(), 0, row * lineHeight, Graphics.TOP
				| Graphics.LEFT);
	}

	public void addEntry(String entryName, int type, boolean checked) {
		ListItem item = new ListItem(entryName, type);
		if(checked)
			item.checked = true;
		// The entry's lines go at the end of the table. With 5 existing lines and a label wrapping
		// to 2, lineStart is 5 and lineCount is 2.
		item.lineCount = wrapText(item.label);
		item.lineStart = lineOffsets.size() - item.lineCount;
		entries.addElement(item);
	}

	private boolean isScrollBarArea(int x, int y) {
		if(menuType == 0 && x >= ScreenMetrics.screenWidth-scrollWidth && scrollable)
			return true;
		return false;

	}

	private int indexAt(int x, int y) {
		// The header row is subtracted. With lineHeight 16, y = 40 gives row 1, which maps to line
		// topIndex+1.
		int index = y / lineHeight - 1;
		if (index < visibleRows && index >= 0) {
			index += topIndex;
			if(index>=lineOffsets.size())
				return -1;
			return index;
		} else
			return -1;
	}

	private void checkItem(int line){
		checkEntry(line, false);
	}
	
	private void checkEntry(int line, boolean text) {
		for(int i=0;i<entries.size();i++){
			ListItem item = (ListItem)entries.elementAt(i);
			if( line >= item.lineStart && line < item.lineStart + item.lineCount){
				if(selectedIndex != i){
					selectedIndex = i;
				}
				// A type 0 entry can only be switched on, and setChecked clears the other type 0
				// entries. Other types toggle.
				if(item.type == 0)
					item.setChecked(true);
				else
					item.setChecked(!item.checked);
				// An off-screen line is scrolled toward the top, subject to the clamping in
				// scrollTo.
				if( line<topIndex || line >= topIndex + visibleRows)
					scrollTo(line);
				repaint();
				break;
			}
		}
	}

	void moveSelection(int next) {
		if (next > 0) {// 向下
			if (selectedIndex < entries.size() - 1) {
				selectedIndex++;
				// In mode 0, the checked choice follows the highlight. In mode 1, the highlight is
				// only scrolled into view.
				if(selectMode == 0)//单选（有状态的）
					checkItem(((ListItem)entries.elementAt(selectedIndex)).lineStart);
				else{
					if(((ListItem)entries.elementAt(selectedIndex)).lineStart<topIndex ||
							((ListItem)entries.elementAt(selectedIndex)).lineStart >= topIndex + visibleRows)
						scrollTo(((ListItem)entries.elementAt(selectedIndex)).lineStart);
					this.repaint();
				}
			}

		} else {// 向上
			if (selectedIndex > 0&& entries.size()>0) {
				selectedIndex--;
				if(selectMode == 0)
					checkItem(((ListItem)entries.elementAt(selectedIndex)).lineStart);
				else{
					if(((ListItem)entries.elementAt(selectedIndex)).lineStart<topIndex ||
							((ListItem)entries.elementAt(selectedIndex)).lineStart >= topIndex + visibleRows)
						scrollTo(((ListItem)entries.elementAt(selectedIndex)).lineStart);
					this.repaint();
				}
			}
		}
	}
	

	class ListItem {
		int lineStart;// 在text中行的偏移量
		int lineCount;
		String label;
		int type;
		boolean checked = false;

		public ListItem(String s, int type) {
			this.type = type;
			label = " ";
			// The label is indented by one space plus as many spaces as fit in 16 pixels. With a
			// 4-pixel space, that is 5 spaces.
			for(int i=0; i< 16/ScreenMetrics.font.stringWidth(" ");i++)
				label += " ";
			label += s;
			checked = false;
		}
		//取消以前的
		public void setChecked(boolean b){
			checked = b;
			// Type 0 items form a single-choice group across all entries.
			if(type == 0){
				for(int i=0;i<entries.size();i++){
					ListItem item = (ListItem)entries.elementAt(i);
					if(item.type == 0 && item!=this && item.checked)
						item.checked = false;
				}
			}
		}
	}
}
