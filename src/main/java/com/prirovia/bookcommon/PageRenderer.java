/*
 * Turns a book page's item definitions into drawable pieces and animates them while the page is
 * shown, with narrated read-along and tap feedback. initPage builds one PageItem per definition in
 * lines, measures fonts and line placement, and calls layoutLine, which either cuts text into
 * words and punctuation through createWord or loads an image pair. createWord renders each piece
 * into a normal and a highlight bitmap; every entry lands in words, and the positions of countable
 * words go into wordIndexes. drawFrame runs once per frame: it updates the page alpha, starts
 * narration after a delay, and steps through timeStamps to pulse wordIndexes entries in order. It
 * then draws every entry, plus any matches found by highlightMatches. highlightWord reacts to taps
 * with a word sound and bounce timers, while reset, restart and release rewind or tear down this
 * shared state.
 */
package com.prirovia.bookcommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Expected order: setMatrices, then initPage once, then drawFrame every frame with startPlayback,
 * highlightWord, highlightMatches and reset in between, and release last, since release sets the
 * lists and paint to null. Unlocked image rects take the page matrix at layout time only if
 * setMatrices ran before initPage; drawing uses the current one each frame.
 */
public final class PageRenderer {
    /**
     * Owning view, set by initPage; drawFrame and startPlayback ask it to start the page timer in
     * autoplay.
     */
    public PageView view;
    /**
     * True while drawFrame waits, outside read-myself mode, for narration to start on its own;
     * cleared when playback auto-starts and set again by restart.
     */
    public boolean needsRedraw = false;
    public Rect bounds;
    public int position;
    /**
     * Union of every entry's rect, grown in layoutLine and once more at the end of initPage.
     */
    public Region clipRegion = new Region();
    /**
     * Every drawable entry of the page, text pieces and images alike, in creation order;
     * wordIndexes, matchedWords and highlightIndexes hold positions into this list.
     */
    public List words = new ArrayList();
    /**
     * Positions in words of the entries that count as words, images and text pieces that held a
     * word character, in reading order. Slot i pairs with timeStamps entry i during narration and
     * is the index highlightWord receives.
     */
    public List wordIndexes = new ArrayList();
    /**
     * Positions in words matched by the latest highlightMatches call; cleared at its start and by
     * reset.
     */
    public List highlightIndexes = new ArrayList();
    /**
     * Set in drawFrame when alpha reaches 255 and cleared when it reaches 0; the timed fade-out
     * only runs while it is true, so a faded-out page stays at alpha 0.
     */
    public boolean fullyVisible = false;
    /**
     * True until the first frame where alpha reaches 255; while true and not timed, drawFrame
     * derives alpha from elapsedMillis.
     */
    public boolean fadingIn = true;
    /**
     * Set by startTiming; switches drawFrame from the fade-in to the wall-clock fade-out.
     */
    private boolean timed = false;
    /**
     * True while narration highlighting runs; highlightWord ignores taps and drawFrame keeps
     * asking for frames while it is set.
     */
    private boolean animating;
    /**
     * Page text alpha in 0..255, applied to paint before entries are drawn.
     */
    private int alpha = 255;
    /**
     * Seconds since narration started, compared with the values in timeStamps and with delayMillis
     * / 1000.
     */
    private float elapsedTime;
    /**
     * Milliseconds since the page started or restart was called, summed from drawFrame's
     * frameTime; drives the fade-in and the narration start delay.
     */
    private long elapsedMillis;
    /**
     * Passed to each bounce and pulse task as its phase target.
     */
    private int frameSpeed;
    /**
     * Color written into an entry's textColor when narration reaches it.
     */
    private int highlightColor;
    /**
     * Per-word start times in seconds copied from the book timings; entry i starts the pulse of
     * wordIndexes entry i, and the final entry only marks when the last pulse ends.
     */
    private List timeStamps;
    private List extras;
    /**
     * Index into timeStamps and wordIndexes of the next word to pulse; set back to 0 when playback
     * starts.
     */
    private int animIndex;
    private Element book;
    /**
     * Positions in words found by highlightMatches, redrawn at the emphasis scale when drawFrame's
     * showMatches is true; it grows across calls until reset clears it or removeMatches takes
     * values out.
     */
    private List matchedWords = new ArrayList();
    /**
     * Paint shared by layout and drawing: initPage replaces it for each item, so after
     * initialization it holds the last item's settings; release sets it to null, which makes
     * drawFrame return false.
     */
    private Paint paint;
    /**
     * Position of the first entry matched by the latest highlightMatches call, 0 when nothing
     * matched.
     */
    private float wordX;
    private float wordY;
    /**
     * Typeface of that entry, or the book font's typeface when nothing matched.
     */
    private Typeface wordTypeface;
    /**
     * Tells the next timed frame to seed lastTime and nowTime, so the first wall-clock step counts
     * as 0 ms.
     */
    boolean firstFrame;
    long lastTime;
    long nowTime;
    /**
     * Milliseconds of wall-clock time summed since startTiming, driving the fade-out.
     */
    long runTime;
    /**
     * Set by reset so the next drawFrame clears animating before the narration step.
     */
    boolean stopPending = false;
    /**
     * Records that playback was auto-started for this page run; restart clears it so drawFrame can
     * start it again.
     */
    boolean autoAdvanced = false;
    /**
     * Set by startPlayback so the first animated frame adds no time to elapsedTime.
     */
    boolean restartPending = false;
    /**
     * Guards startPlayback against a nested call while one is still running.
     */
    boolean startingPlayback = false;
    /**
     * True once startPlayback has passed its timing check, false again after reset.
     */
    public boolean completed = false;
    boolean hasSound = false;
    /**
     * Reward sound picked while laying out a tally text item.
     */
    String soundName = "";
    /**
     * Value returned by SoundManager.prepareSound plus 1500; once elapsedTime passes it in
     * seconds, drawFrame ends narration even if timestamps remain.
     */
    float delayMillis = 0.0F;
    /**
     * One PageItem per item definition, at the same index as book.definition.items; createWord and
     * layoutLine depend on this pairing.
     */
    ArrayList lines = new ArrayList();
    /**
     * Page transform set by setMatrices; appended after each unlocked image's own matrix to map
     * its hotspot onto the page.
     */
    Matrix pageMatrix = new Matrix();
    Matrix inverseMatrix = new Matrix();
    /**
     * True when at least one image item is not locked.
     */
    boolean hasStaticItems = false;
    /**
     * Set when a text piece's highlight bitmap is drawn or a tap starts a bounce.
     */
    boolean hasDrawnAnim = false;
    boolean active;

    public PageRenderer() {
    }

    /**
     * Builds the entry for one text piece and appends it to words without indexing it; for an
     * empty tag it returns null and adds nothing. Metrics come from the PageItem at lineIndex and
     * the face from its definition. The label is rendered twice: iconBitmap in the text color and
     * glowBitmap in the highlight color, both over the optional outline.
     */
    private ZoomAnimation createWord(String tag, PointF position, boolean italic, boolean bracketed, int lineIndex) {
        ZoomAnimation word;
        if (tag.length() != 0) {
            word = new ZoomAnimation(this);
            // A zoom of 1 on both axes leaves the entry at its laid-out size; drawFrame scales by
            // zoomPoint and offsets by zoomPoint - 1.
            word.zoomPoint.x = word.zoomPoint.y = 1.0F;
            word.label = tag;
            word.center.x = position.x;
            word.center.y = position.y;
            // Valid because initPage adds the PageItem for definition i to lines before it calls
            // layoutLine(i).
            ItemDefinition item = (ItemDefinition) book.definition.items.get(lineIndex);
            PageItem font = (PageItem) lines.get(lineIndex);
            String faceName = item.style.fontName;
            int i;
            // Only italic pieces change face: trebuchetms becomes trebuchet_italicms and
            // timesnewromanpsmt becomes timesnewromanps_italicmt; other faces are used as named.
            if (!faceName.equals("timesnewromanpsmt")) {
                if (faceName.equals("trebuchetms") && italic) {
                    faceName = "trebuchet_italicms";
                }
            } else if (italic) {
                if (item.style.fontName.equals("timesnewromanpsmt")) {
                    faceName = "timesnewromanps_italicmt";
                } else if (item.style.fontName.equals("timesnewromanps_boldmt")) {
                    faceName = "timesnewromanps_bolditalicmt";
                } else if (item.style.fontName.equals("trebuchetms")) {
                    faceName = "timesnewromanps_trebuchetms_italic";
                }
            }
            // Linear search of the shared font cache; when nothing matches, the loop leaves i
            // equal to the cache size, and the next test then loads the face by name instead.
            for (i = 0; i < AppSettings.fontCache.size(); ++i) {
                if (faceName.equals(((FontEntry) AppSettings.fontCache.get(i)).fontName)) {
                    word.typeface = ((FontEntry) AppSettings.fontCache.get(i)).typeface;
                    break;
                }
            }
            if (i == AppSettings.fontCache.size()) {
                word.typeface = BookActivity.loadTypeface(faceName);
            }
            word.textColor = font.textColor;
            word.highlightColor = font.highlightColor;
            word.strokeWidth = font.strokeWidth;
            word.strokeColor = font.strokeColor;
            word.endScale = font.scale;
            // The shared paint still has the text size initPage set for this item, so this measure
            // gives the piece's advance at the item's font size in the chosen face.
            paint.setTypeface(word.typeface);
            word.offsetX = paint.measureText(tag, 0, tag.length());
            word.offsetY = font.alpha;
            // With initPage's metrics (angle is the height of "A", alpha the height of "Ag", sx
            // their difference), startScale equals the "Ag" height; for A = 20 and Ag = 26,
            // startScale = 26, startX = 6 and startY = 20.
            word.startScale = font.angle + font.sx;
            word.startX = font.alpha - font.angle;
            word.startY = font.angle;
            // startAlpha carries the font size used for paintObj, and angle carries the item's
            // line height.
            word.startAlpha = font.normalizedX;
            word.angle = font.normalizedY;
            word.bounds.left = word.center.x;
            word.bounds.right = word.center.x + word.offsetX;
            word.bounds.top = word.center.y - font.angle;
            word.bounds.bottom = word.center.y + font.sx;
            // rotation is the width of one space: it widens the bitmap, and half of it is used as
            // pad on the left, leaving half a space on each side of the text.
            word.rotation = font.baseScale;
            // progress is the item's rotation in degrees; drawFrame turns the piece about
            // touchPoint, the center of the item frame, so all pieces of one item rotate together.
            word.progress = font.speed;
            word.touchPoint.x = font.pivotPoint.x;
            word.touchPoint.y = font.pivotPoint.y;
            if (!word.label.equals("")) {
                // A leading '\u25bc' marks text drawn at the caption scale
                if (word.label.charAt(0) == 9660) {
                    word.label = word.label.substring(1);
                    // Example: size 30 with a captionScale of 0.5 gives 15; a fractional result is
                    // rounded up, so 14.2 becomes 15.
                    word.startAlpha *= AppSettings.captionScale;
                    word.startAlpha = (float) Math.ceil(word.startAlpha);
                    word.paintObj.setTextSize(word.startAlpha);
                    word.paintObj.setTypeface(word.typeface);
                    // The width is measured again because the marker is gone and the size changed.
                    word.offsetX = word.paintObj.measureText(word.label);
                }

                word.owner.paint.setFilterBitmap(true);
                word.paintObj.setFilterBitmap(true);
                word.paintObj.setAntiAlias(true);
                word.paintObj.setTypeface(word.typeface);
                word.paintObj.setTextSize(word.startAlpha);
                word.paintObj.setColor(word.textColor);
                word.owner.paint.getFontMetrics();
                word.offsetX += word.rotation;
                float pad = word.rotation / 2.0F;
                // Extra bitmap height for the outline: twice the stroke width after truncation,
                // plus 3; a stroke width of 2.5 gives 7.
                int iSize = (int) (word.strokeWidth) * 2 + 3;
                float yAdjust = word.strokeWidth + 2.0F;
                // Baseline inside the bitmap. Since offsetY - startX equals the "A" height,
                // yOffset is that height plus strokeWidth plus 2, for example 20 + 2 + 2 = 24 for
                // a stroke of 2.
                float yOffset = word.offsetY - word.startX + yAdjust;
                // Width is the text plus one space, height the "Ag" height plus the outline
                // margin; the highlight bitmap gets the same size, so the two can be swapped when
                // drawn.
                word.iconBitmap = Bitmap.createBitmap((int) word.offsetX, (int) word.startScale + iSize, Bitmap.Config.ARGB_8888);
                Canvas frameCanvas = new Canvas(word.iconBitmap);
                // The outline goes down first with FILL_AND_STROKE and the plain fill is drawn
                // over it, so the outline shows only around the letters.
                if (word.strokeColor != null) {
                    word.paintObj.setStrokeWidth(word.strokeWidth);
                    word.paintObj.setColor(Color.parseColor(word.strokeColor));
                    word.paintObj.setStyle(Paint.Style.FILL_AND_STROKE);
                    frameCanvas.drawText(word.label, pad, yOffset, word.paintObj);
                }

                word.paintObj.setColor(word.textColor);
                word.paintObj.setStyle(Paint.Style.FILL);
                frameCanvas.drawText(word.label, pad, yOffset, word.paintObj);
                if (word.strokeColor != null) {
                    // The glow bitmap is the same text with highlightColor as the fill.
                    word.glowBitmap = Bitmap.createBitmap((int) word.offsetX, iSize + (int) word.startScale, Bitmap.Config.ARGB_8888);
                    frameCanvas = new Canvas(word.glowBitmap);
                    word.paintObj.setStrokeWidth(word.strokeWidth);
                    word.paintObj.setColor(Color.parseColor(word.strokeColor));
                    word.paintObj.setStyle(Paint.Style.FILL_AND_STROKE);
                    frameCanvas.drawText(word.label, pad, yOffset, word.paintObj);
                    word.paintObj.setColor(word.highlightColor);
                    word.paintObj.setStyle(Paint.Style.FILL);
                    frameCanvas.drawText(word.label, pad, yOffset, word.paintObj);
                    word.owner.paint.setFilterBitmap(false);
                } else {
                    // Without an outline the highlight bitmap holds the label filled in
                    // highlightColor alone.
                    word.paintObj.setStyle(Paint.Style.FILL);
                    word.glowBitmap = Bitmap.createBitmap((int) word.offsetX, iSize + (int) word.startScale, Bitmap.Config.ARGB_8888);
                    frameCanvas = new Canvas(word.glowBitmap);
                    word.paintObj.setColor(word.highlightColor);
                    frameCanvas.drawText(word.label, pad, yOffset, word.paintObj);
                    word.owner.paint.setFilterBitmap(false);
                }

                // scalePoint is the bitmap's top-left on the page; with yOffset from above,
                // scalePoint.y + yOffset equals center.y, so the drawn baseline lands on the
                // laid-out point.
                word.scalePoint.x = word.center.x - pad;
                word.scalePoint.y = word.center.y - word.startY - yAdjust;
                // The hit box reaches half a line height past the text: for startScale 26 and line
                // height 36, top is scalePoint.y - 5 and bottom is scalePoint.y + 44.
                word.rect.top = (int) (word.scalePoint.y + word.startScale / 2.0F - word.angle / 2.0F);
                word.rect.bottom = (int) (word.scalePoint.y + word.startScale + word.angle / 2.0F);
                word.rect.left = (int) word.scalePoint.x;
                word.rect.right = (int) (word.scalePoint.x + word.offsetX + pad);
                // bounds takes the hit box, replacing the rough bounds set earlier.
                word.bounds.set(word.rect);
            }

            // Callers decide whether the new entry also goes into wordIndexes.
            this.words.add(word);
            return word;
        } else {
            return null;
        }
    }

    /**
     * Creates the entries for the item at lineIndex in lines. An image item becomes one indexed
     * entry placed by its hotspot. A text item is scanned line by line and cut into pieces: runs
     * of word characters become indexed words, while punctuation and hyphens become unindexed
     * pieces. Each piece is placed at a pen position that advances by the measured width of every
     * piece and by a space width after whitespace.
     */
    private void layoutLine(int lineIndex) {
        PageItem item = (PageItem) lines.get(lineIndex);
        int i;
        if (item.isVisible) {
            // running marks image entries; drawFrame uses it in both its normal and matched
            // drawing to place bitmaps by hotspot instead of by scalePoint.
            ZoomAnimation word = new ZoomAnimation(this);
            word.running = true;
            word.zoomPoint.x = word.zoomPoint.y = 1.0F;
            // The item text becomes the label, which highlightWord turns into a sound name and
            // highlightMatches compares with spoken pieces.
            word.label = item.imagePath;
            word.matrix = new Matrix();
            word.matrix.set(item.transform);
            word.inverseMatrix = new Matrix();
            word.hotspot = new TransformState();
            word.hotspot.copyFrom(item.hotspot);
            // ended copies isLocked: locked images sit directly at their hotspot, others are
            // mapped through their own matrix and the page matrix.
            word.ended = item.isLocked;
            AssetImageLoader loader = new AssetImageLoader();
            // iconBitmap is the normal image and glowBitmap the highlight image; drawFrame shows
            // the second while the entry is visible.
            word.iconBitmap = loader.loadBitmapScaledXY(AppSettings.appContext, item.labelText, 1.0F, 1.0F);
            word.glowBitmap = loader.loadBitmapScaledXY(AppSettings.appContext, item.tag, 1.0F, 1.0F);
            // offsetPoint is the scale from bitmap pixels to the hotspot size. It divides by the
            // bitmap width and height, so the normal image must load.
            word.offsetPoint.x = word.hotspot.endScale.x / (float) word.iconBitmap.getWidth();
            word.offsetPoint.y = word.hotspot.endScale.y / (float) word.iconBitmap.getHeight();
            this.words.add(word);
            // Every image counts as a word, so it takes a timestamp slot and can be tapped.
            wordIndexes.add(this.words.size() - 1);
            if (word.ended) {
                // Locked: the rect is the hotspot box, for example position (100, 50) and size
                // (80, 40) give 100,50 to 180,90, with center at the bottom-left corner (100, 90).
                word.rect.left = (int) word.hotspot.endPosition.x;
                word.rect.right = word.rect.left + (int) word.hotspot.endScale.x;
                word.rect.top = (int) word.hotspot.endPosition.y;
                word.rect.bottom = word.rect.top + (int) word.hotspot.endScale.y;
                word.center.x = word.rect.left;
                word.center.y = word.rect.bottom;
            } else {
                // Unlocked: the item matrix followed by the page matrix maps the hotspot's start
                // and end points, which become the rect's top-left and bottom-right; drawFrame
                // repeats this mapping every frame.
                word.inverseMatrix.set(word.matrix);
                word.inverseMatrix.postConcat(this.pageMatrix);
                float[] topLeft = new float[]{word.hotspot.startPosition.x, word.hotspot.startPosition.y};
                float[] topRight = new float[]{word.hotspot.endPosition.x, word.hotspot.endPosition.y};
                word.inverseMatrix.mapPoints(topRight);
                word.inverseMatrix.mapPoints(topLeft);
                word.rect.left = (int) topLeft[0];
                word.rect.top = (int) topLeft[1];
                word.rect.right = (int) topRight[0];
                word.rect.bottom = (int) topRight[1];
            }

            word.bounds.set(word.rect);

            // The union runs over all entries so far, so the region covers every entry added
            // before this image too.
            for (i = 0; i < this.words.size(); ++i) {
                this.clipRegion.op(((ZoomAnimation) this.words.get(i)).rect, Region.Op.UNION);
            }
        } else {
            // The keys of one item all share a single baseline, so line i is pushed down by i line
            // heights: with baseline 200 and line height 36, the third line sits at 272.
            for (i = 0; i < item.frames.size(); ++i) {
                PointF point = new PointF();
                point.x = ((PointF) item.keys.get(i)).x;
                point.y = ((PointF) item.keys.get(i)).y + (float) i * item.normalizedY;
                String frame = (String) item.frames.get(i);
                // subPageFlag is where the next piece starts in frame and charPos where the scan
                // has reached, so a piece is frame[subPageFlag, charPos); bufferIdx is the
                // character being read.
                int subPageFlag = 0;
                String buffer = "";
                int bufferIdx = 0;
                char lastChar = 0;
                boolean closeBracketed = false;
                int charPos = 0;
                boolean isItalic = false;
                boolean isBracketed = false;
                boolean closeItalic = false;
                boolean sawLetters = false;

                // Trace for "the cat": t, h, e collect; the space cuts "the" at [0,3), moves the
                // start to 4 and the pen by "the" plus a space; "cat" reaches the end of the line
                // and is cut at [4,7). Both pieces are indexed.
                while (bufferIdx < frame.length()) {
                    char currentChar = frame.charAt(bufferIdx);
                    // An apostrophe only belongs to the word when letters surround it
                    boolean apostropheInWord = true;
                    if (currentChar == '\u2019' || currentChar == '\'') {
                        apostropheInWord = false;
                        if (bufferIdx < frame.length() - 1) {
                            char nextChar = frame.charAt(bufferIdx + 1);
                            if ((lastChar >= 'a' && lastChar <= 'z' || lastChar >= 'A' && lastChar <= 'Z')
                                    && (nextChar >= 'a' && nextChar <= 'z' || nextChar >= 'A' && nextChar <= 'Z')) {
                                apostropheInWord = true;
                            }
                        }
                    }

                    // Word characters: ASCII letters and digits, an apostrophe between letters,
                    // and the three listed extra characters.
                    if (currentChar >= 'a' && currentChar <= 'z' || currentChar >= 'A' && currentChar <= 'Z'
                            || currentChar >= '0' && currentChar <= '9' || (currentChar == '\u2019' || currentChar == '\'') && apostropheInWord
                            || currentChar == '\u00be' || currentChar == '#' || currentChar == '\u00e9') {
                        buffer = buffer.concat(frame.substring(bufferIdx, bufferIdx + 1));
                        ++bufferIdx;
                        ++charPos;
                        // A line that ends in a word character closes its last piece here; the pen
                        // is not advanced because the line is done.
                        if (bufferIdx == frame.length()) {
                            this.createWord(frame.substring(subPageFlag, charPos), point, isItalic, isBracketed, lineIndex);
                            if (closeItalic) {
                                isItalic = false;
                                closeItalic = false;
                            }

                            if (closeBracketed) {
                                isBracketed = false;
                                closeBracketed = false;
                            }

                            this.wordIndexes.add(this.words.size() - 1);
                            lastChar = currentChar;
                            sawLetters = true;
                            continue;
                        }

                        sawLetters = true;
                    } else {
                        // '{' starts italic text and '[' bracketed text; advancing both start and
                        // end keeps the marker out of the next piece.
                        if (currentChar == '{') {
                            ++charPos;
                            ++subPageFlag;
                            ++bufferIdx;
                            isItalic = true;
                            lastChar = currentChar;
                            continue;
                        }

                        // '}' and ']' only flag the close, so the piece that ends here is still
                        // built with the style on; the flags clear the style after it.
                        if (currentChar == '}') {
                            ++bufferIdx;
                            closeItalic = true;
                        } else {
                            if (currentChar == '[') {
                                ++charPos;
                                ++subPageFlag;
                                ++bufferIdx;
                                isBracketed = true;
                                lastChar = currentChar;
                                continue;
                            }

                            if (currentChar == ']') {
                                ++bufferIdx;
                                closeBracketed = true;
                            }
                        }

                        String wordText = frame.substring(subPageFlag, charPos);
                        ZoomAnimation word = this.createWord(wordText, point, isItalic, isBracketed, lineIndex);
                        // Only pieces that held a word character are indexed. For "hi, you" the
                        // "," is cut as its own piece when the following space arrives; it is
                        // drawn but left out of wordIndexes, because sawLetters was reset after
                        // "hi".
                        if (sawLetters) {
                            this.wordIndexes.add(this.words.size() - 1);
                        }

                        // The next piece starts right after this one.
                        subPageFlag = wordText.length() + subPageFlag;
                        // When a close marker ends styled text, start and end step past one more
                        // character.
                        if (isItalic && closeItalic || isBracketed && closeBracketed) {
                            ++subPageFlag;
                            ++charPos;
                        }

                        if (closeItalic) {
                            closeItalic = false;
                            isItalic = false;
                        }

                        if (closeBracketed) {
                            closeBracketed = false;
                            isBracketed = false;
                        }

                        // The advance is measured in the piece's own face, so italic pieces move
                        // the pen by their italic width.
                        if (word != null) {
                            this.paint.setTypeface(word.typeface);
                        }

                        // A piece that starts with the caption marker advances the pen by the rest
                        // of its text at three quarters of the font size, and the size is then set
                        // back.
                        if (wordText.length() > 0) {
                            if (wordText.substring(0, 1).charAt(0) == 9660) {
                                String captionText = wordText.substring(1, wordText.length());
                                this.paint.setTextSize(item.normalizedX * 0.75F);
                                point.x += this.paint.measureText(captionText);
                                this.paint.setTextSize(item.normalizedX);
                            } else {
                                point.x += this.paint.measureText(wordText);
                            }
                        } else {
                            point.x += this.paint.measureText(wordText);
                        }

                        // Whitespace ends the piece: the start skips it and the pen moves by one
                        // space width. Any other separator, and a close marker that is not at the
                        // end, is kept in buffer as the start of the next piece.
                        if (currentChar != ' ' && currentChar != '\u00a0' && currentChar != '\uc2a0' && currentChar != '\t'
                                && currentChar != '}' && currentChar != ']') {
                            buffer = frame.substring(bufferIdx, bufferIdx + 1);
                        } else if (currentChar != '}' && currentChar != ']' || bufferIdx + 1 >= frame.length()) {
                            ++subPageFlag;
                            buffer = "";
                            point.x += item.baseScale;
                        } else {
                            buffer = frame.substring(bufferIdx, bufferIdx + 1);
                        }

                        boolean isPunctuation = false;
                        if (buffer.length() > 0 && buffer.charAt(0) == '\u201c') {
                            isPunctuation = true;
                        }

                        // Hyphens and opening quotes are laid out as separate pieces
                        if (buffer.equals("-") || buffer.equals(BookActivity.HYPHEN) || isPunctuation) {
                            // Example "well-known": "well" is cut at the hyphen, the hyphen
                            // becomes its own unindexed piece placed right after it, the pen moves
                            // past its width, and "known" starts after it.
                            this.createWord(buffer, point, isItalic, isBracketed, lineIndex);
                            if (wordText.length() > 0) {
                                String firstChar = wordText.substring(0, 1);
                                // If the previous piece began with the caption marker, the pen is
                                // moved back by the marker's width.
                                if (firstChar.charAt(0) == 9660) {
                                    point.x -= this.paint.measureText(firstChar);
                                }
                            }

                            subPageFlag = buffer.length() + subPageFlag;
                            point.x += this.paint.measureText(buffer);
                            buffer = "";
                        }

                        // Consumes the separator.
                        ++bufferIdx;
                        ++charPos;
                        // A separator as the last character closes whatever remains; an empty
                        // remainder yields no entry, because createWord returns null for it.
                        if (bufferIdx == frame.length()) {
                            String lastWordText = frame.substring(subPageFlag, charPos);
                            ZoomAnimation lastWord = this.createWord(lastWordText, point, isItalic, isBracketed, lineIndex);
                            if (closeItalic) {
                                isItalic = false;
                                closeItalic = false;
                            }

                            if (closeBracketed) {
                                isBracketed = false;
                                closeBracketed = false;
                            }

                            subPageFlag = lastWordText.length() + subPageFlag;
                            if (lastWord != null) {
                                this.paint.setTypeface(lastWord.typeface);
                            }

                            point.x += this.paint.measureText(lastWordText);
                            // After a separator the next piece has not yet seen a word character.
                            sawLetters = false;
                        } else {
                            sawLetters = false;
                        }
                    }

                    lastChar = currentChar;
                }
            }
        }

    }

    /**
     * Cuts spoken text into pieces with the same rules as layoutLine, so a sentence lines up entry
     * for entry with the page's words and punctuation: "hi, you" gives "hi", ",", "you", and "go!"
     * gives "go", "!". Unlike layoutLine, any apostrophe counts as a word character and opening
     * quotes get no piece of their own. An empty string adds nothing; a trailing space adds a
     * final empty piece.
     */
    private static void splitWords(String toSplit, ArrayList list) {
        boolean inBraces = false;
        String buffer = "";
        int startPos = 0;
        int start = 0;
        int i = 0;
        boolean inBrackets = false;

        while (i < toSplit.length()) {
            char currentChar = toSplit.charAt(i);
            // Word characters extend the piece; at the end of the text the whole remainder is
            // added.
            if (currentChar >= 'a' && currentChar <= 'z' || currentChar >= 'A' && currentChar <= 'Z'
                    || currentChar >= '0' && currentChar <= '9' || currentChar == '\u2019' || currentChar == '\''
                    || currentChar == '\u00be' || currentChar == '#' || currentChar == '\u00e9') {
                buffer = buffer.concat(toSplit.substring(i, i + 1));
                ++i;
                ++startPos;
                if (i == toSplit.length()) {
                    list.add(toSplit.substring(start, startPos));
                    inBrackets = false;
                    inBraces = false;
                }
                continue;
            }

            // An opening brace or bracket shifts both ends past itself, so it is left out of the
            // next piece.
            if (currentChar == '{') {
                ++start;
                ++startPos;
                ++i;
                inBraces = true;
                continue;
            }

            if (currentChar == '}') {
                ++i;
            } else {
                if (currentChar == '[') {
                    ++start;
                    ++startPos;
                    ++i;
                    inBrackets = true;
                    continue;
                }

                if (currentChar == ']') {
                    ++i;
                }
            }

            // The piece from start to the current position is added even when empty, as with two
            // spaces in a row.
            String piece = toSplit.substring(start, startPos);
            list.add(piece);
            start += piece.length();
            // Skips past the closing '}' or ']', which ends the italic or bracketed text.
            if (inBraces && currentChar == '}' || inBrackets && currentChar == ']') {
                ++start;
                ++startPos;
                inBraces = false;
                inBrackets = false;
            }

            // Whitespace is skipped by moving start past it; other separators begin the next
            // piece.
            if (currentChar != ' ' && currentChar != '\u00a0' && currentChar != '\uc2a0' && currentChar != '\t'
                    && currentChar != '}' && currentChar != ']') {
                buffer = toSplit.substring(i, i + 1);
            } else {
                ++start;
                buffer = "";
            }

            // A hyphen is added as its own piece at once.
            if (buffer.equals("-") || buffer.equals(BookActivity.HYPHEN)) {
                list.add(buffer);
                start = buffer.length() + start;
                buffer = "";
            }

            ++i;
            ++startPos;
            // Reaching the end after a separator adds the rest, which may be a lone punctuation
            // mark.
            if (i == toSplit.length()) {
                String rest = toSplit.substring(start, startPos);
                list.add(rest);
                start = rest.length() + start;
                inBraces = false;
                inBrackets = false;
            }
        }

    }

    /**
     * Handles a tap on the word at position index of wordIndexes. Unless narration is running, it
     * plays that word's sound, starts a bounce on it or on the range a word rule names, and asks
     * owner to redraw. activeCount on each entry counts the taps acting on it.
     */
    public final void highlightWord(int index, PageView owner) {
        if (!this.animating) {
            // indices holds the wordIndexes positions to bounce; by default only the tapped word.
            ArrayList indices = new ArrayList();
            indices.add(index);
            ZoomAnimation word = (ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(index));
            word.activeCount++;

            int active = 0;
            for (int i = 0; i < this.words.size(); ++i) {
                active = ((ZoomAnimation) this.words.get(i)).activeCount + active;
            }

            // The tap is acted on only while at most three bounces are active across all words,
            // counting this one; otherwise the increment above is taken back.
            if (active <= 3) {
                // A word that is still bouncing has its old task detached and its timer cancelled,
                // and the count added by this tap is taken back, so repeated taps restart the
                // bounce without raising the total.
                if (word.bounceTimer != null) {
                    if (word.bounceTask != null) {
                        word.bounceTask.zoomState = null;
                    }

                    word.activeCount--;
                    if (word.activeCount < 0) {
                        word.activeCount = 0;
                    }

                    word.bounceTimer.cancel();
                }

                // The sound name is the label without apostrophes, '$' and opening quotes,
                // lowercased with a word_ prefix: "Don't" plays word_dont.
                String soundName = "";

                for (int chIdx = 0; chIdx < word.label.length(); ++chIdx) {
                    char ch = word.label.charAt(chIdx);
                    if (ch != '\u2019' && ch != '\'' && ch != '$' && ch != '\u201c') {
                        soundName = soundName.concat(word.label.substring(chIdx, chIdx + 1));
                    }
                }

                String finalSoundName = "word_".concat(soundName.toLowerCase());
                // sameOccurrences says which occurrence of its label the tapped word is among
                // wordIndexes, case ignored: tapping the third "the" gives 3. It is computed only
                // when the book has word rules.
                int sameOccurrences = 0;
                if (this.book.definition.wordRules.size() > 0) {
                    sameOccurrences = 0;
                    for (int i = 0; i < index + 1; ++i) {
                        if (((ZoomAnimation) this.words.get(((Integer) this.wordIndexes.get(i)).intValue())).label.toLowerCase().equals(word.label.toLowerCase())) {
                            ++sameOccurrences;
                        }
                    }
                }

                // Rule format: word,occurrence,sound[,firstOffset,lastOffset]
                boolean useRule = false;

                // The first rule whose word and occurrence both match the tap wins; its sound
                // replaces the default and its offsets pick the range to bounce.
                for (int ruleIdx = 0; ruleIdx < this.book.definition.wordRules.size() && !useRule; ++ruleIdx) {
                    String[] word_fields = ((String) this.book.definition.wordRules.get(ruleIdx)).split(",");
                    if (word.label.toLowerCase().equals(word_fields[0].toLowerCase())) {
                        int occurrence = Integer.valueOf(word_fields[1]);
                        int matchCount = 0;

                        for (int matchWordCount = 0; matchWordCount < this.wordIndexes.size(); ++matchWordCount) {
                            int wordIdx = (Integer) this.wordIndexes.get(matchWordCount);
                            // matchCount counts occurrences in page order, so it reaches
                            // sameOccurrences at the tapped word itself, and matchWordCount then
                            // equals index.
                            if (((ZoomAnimation) this.words.get(wordIdx)).label.toLowerCase().equals(word_fields[0].toLowerCase())
                                    && ++matchCount == sameOccurrences && matchCount == occurrence) {
                                indices.clear();
                                finalSoundName = "word_".concat(word_fields[2].toLowerCase());
                                int start;
                                int end;
                                if (word_fields.length > 3) {
                                    start = Integer.valueOf(word_fields[3]);
                                    end = Integer.valueOf(word_fields[4]);
                                } else {
                                    start = 0;
                                    end = 0;
                                }

                                // Offsets are relative to the tapped word and inclusive: offsets 0
                                // and 1 bounce the tapped word and the next indexed word, and a
                                // rule with only three fields bounces just the tapped word.
                                for (; start < end + 1; ++start) {
                                    indices.add(matchWordCount + start);
                                }

                                useRule = true;
                                break;
                            }
                        }
                    }
                }

                // The sound plays before the bounces start.
                SoundManager.playSound(finalSoundName, AppSettings.narrationVolume);

                for (int i = 0; i < indices.size(); ++i) {
                    ZoomAnimation target = (ZoomAnimation) this.words.get((Integer) this.wordIndexes.get((Integer) indices.get(i)));
                    target.bounceTimer = new Timer();
                    target.bounceTask = new ZoomBounceTask(target);
                    target.bounceTask.frameStep = 30L;
                    target.bounceTask.zoomState = target;
                    target.bounceTask.phase = 0;
                    target.bounceTask.phaseValue = this.frameSpeed;
                    target.visible = true;
                    // Each bounce gets its own java.util.Timer, running first at once and then
                    // every 30 ms on that timer's background thread instead of the caller's.
                    target.bounceTimer.schedule(target.bounceTask, 0L, target.bounceTask.frameStep);
                }

                this.hasDrawnAnim = true;
                owner.invalidate();
            } else {
                word.activeCount--;
            }
        }
    }

    /**
     * Copies the page transform and its inverse into the renderer's own matrices, so the caller
     * may reuse its objects. initPage uses pageMatrix when it places unlocked image rects, and
     * drawFrame uses it again on every frame.
     */
    public final void setMatrices(Matrix page, Matrix inverse) {
        this.pageMatrix.set(page);
        this.inverseMatrix.set(inverse);
    }

    /**
     * Lays out the page from book's item definitions and resets the playback counters; it must run
     * once before drawFrame. For each definition it fills a PageItem with colors, frame box and
     * font metrics, splits the text into lines and positions them by alignment, or sets up an
     * image item, then calls layoutLine for that index. screenSize scales unlocked images.
     */
    public final void initPage(PageView owner, Element book, PointF screenSize) {
        this.view = owner;
        this.book = book;
        for (int i = 0; i < book.definition.items.size(); i++) {
            ItemDefinition itemDef = (ItemDefinition) book.definition.items.get(i);
            PageItem item = new PageItem(this);
            // speed carries the item's rotation, later copied into each piece's progress.
            item.speed = itemDef.rotation;
            if (!itemDef.isImage) {
                String faceName = itemDef.style.fontName;
                int fontIdx = 0;
                Typeface typeface;
                // The face comes from the shared font cache when present, otherwise it is loaded
                // by name.
                while (true) {
                    if (fontIdx >= AppSettings.fontCache.size()) {
                        typeface = null;
                        break;
                    }
                    if (faceName.equals(((FontEntry) AppSettings.fontCache.get(fontIdx)).fontName)) {
                        typeface = ((FontEntry) AppSettings.fontCache.get(fontIdx)).typeface;
                        break;
                    }
                    fontIdx++;
                }
                if (fontIdx == AppSettings.fontCache.size()) {
                    typeface = BookActivity.loadTypeface(faceName);
                }
                // The item is added before layoutLine(i) runs, keeping lines aligned with the
                // definitions.
                lines.add(item);
                item.textColor = Color.parseColor(itemDef.textColor);
                item.highlightColor = Color.parseColor(itemDef.highlightColor);
                item.strokeWidth = itemDef.strokeWidth;
                item.strokeColor = itemDef.strokeColor;
                item.normalizedX = itemDef.fontSize;
                item.scale = itemDef.horizontalScale;
                item.bounds = new Rect();
                item.bounds.left = itemDef.frame[0];
                item.bounds.right = item.bounds.left + itemDef.frame[2];
                item.bounds.top = itemDef.frame[1];
                item.bounds.bottom = item.bounds.top + itemDef.frame[3];
                // The pivot is the frame center: frame [100, 200, 300, 60] gives bounds 100..400
                // by 200..260 and pivot (250, 230).
                item.pivotPoint.x = item.bounds.left + (item.bounds.right - item.bounds.left) / 2.0F;
                item.pivotPoint.y = item.bounds.top + (item.bounds.bottom - item.bounds.top) / 2.0F;
                // Each text item gets a fresh Paint at its own face and size; layoutLine measures
                // with it right after, and drawFrame later draws with whichever Paint the last
                // item left.
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTypeface(typeface);
                paint.setTextSize(item.normalizedX);
                // baseScale is one space width at this size, the gap layoutLine adds after
                // whitespace.
                item.baseScale = paint.measureText(" ", 0, 1);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // The values kept after this block are angle as the height of "A", alpha as the
                // height of "Ag", sx as their difference, plus descent, ascent and the line
                // height.
                item.angle = -fontMetrics.top;
                item.descent = fontMetrics.descent;
                item.ascent = -fontMetrics.ascent;
                item.sx = fontMetrics.bottom;
                item.alpha = (-fontMetrics.ascent - fontMetrics.top) / 2.0F + fontMetrics.descent;
                // A line height of 0 in the definition means one is derived from the font metrics.
                if (itemDef.lineHeight == 0.0F) {
                    item.normalizedY = (-fontMetrics.ascent - fontMetrics.top) / 2.0F + fontMetrics.descent + fontMetrics.leading;
                } else {
                    item.normalizedY = itemDef.lineHeight;
                }
                float top = -fontMetrics.top;
                item.alpha = fontMetrics.bottom + top;
                Rect rect = new Rect();
                paint.getTextBounds("A", 0, 1, rect);
                item.angle = rect.bottom - rect.top;
                paint.getTextBounds("Ag", 0, 2, rect);
                item.alpha = rect.bottom - rect.top;
                item.sx = item.alpha - item.angle;
                item.frames = new ArrayList();
                // Text starting with '\u00bb' is a tally placeholder
                if (itemDef.text.startsWith("\u00bb")) {
                    String text = itemDef.text.substring(1);
                    // The text after the marker has the form kind:argument, such as tallyCount
                    // with a tally key or tallyTotalsRewardSound with a comma-separated threshold
                    // list.
                    String[] parts = text.split(":");
                    if (parts[0].equals("tallyCount")) {
                        text = String.format("%d", BookActivity.tally.getScore(parts[1]));
                    } else if (parts[0].equals("tallyTotalsRewardSound")) {
                        // A total of 0 shows the none text, a total at or above the first
                        // threshold shows the all text with its sound, and anything between shows
                        // the some text; with a first threshold of 5, totals 5 and 3 take the all
                        // and some branches.
                        String[] thresholds = parts[1].split(",");
                        float volume;
                        if (BookActivity.tally.getTotalScore() == 0) {
                            text = AppSettings.tallyNoneText;
                            volume = 0.0F;
                        } else if (BookActivity.tally.getTotalScore() >= Integer.parseInt(thresholds[0])) {
                            soundName = "tally_gotthemall";
                            text = AppSettings.tallyAllText;
                            volume = AppSettings.tallyAllVolume;
                        } else {
                            soundName = "tally_gotsomeofthem";
                            text = AppSettings.tallySomeText;
                            volume = AppSettings.tallySomeVolume;
                        }
                        SoundManager.playSound(soundName, volume);
                    }
                    // Lines are split on newlines; if that yields none for non-empty text, the
                    // whole text becomes one line.
                    BookActivity.splitLines(text, item.frames, "\n");
                    if (item.frames.size() == 0 && text.length() > 0) {
                        item.frames.add(text);
                    }
                } else {
                    BookActivity.splitLines(itemDef.text, item.frames, "\n");
                    if (item.frames.size() == 0 && itemDef.text.length() > 0) {
                        item.frames.add(itemDef.text);
                    }
                }
                if (item.frames.size() > 0) {
                    item.keys = new ArrayList();
                }
                // Each line gets a key for its start point, and a single trailing space is cut so
                // alignment measures the visible text; a line holding only one space keeps it.
                for (int lineIdx = 0; lineIdx < item.frames.size(); lineIdx++) {
                    PointF key = new PointF();
                    item.keys.add(key);
                    String line = (String) item.frames.get(lineIdx);
                    int last = line.length() - 1;
                    if (last > 0 && line.charAt(last) == ' ') {
                        String trimmed = line.substring(0, last);
                        item.frames.set(lineIdx, trimmed);
                    }
                }
                // Centered: each line starts at the frame's middle minus half its width. The first
                // baseline works out to the frame's vertical center plus half the "A" height minus
                // half of (lines - 1) line heights; for a frame from 200 to 260 and an "A" height
                // of 20, one line sits at 240, so capitals span 220 to 240.
                if (itemDef.alignment.equals("center")) {
                    for (int lineIdx = 0; lineIdx < item.frames.size(); lineIdx++) {
                        float measureText = paint.measureText((String) item.frames.get(lineIdx), 0, ((String) item.frames.get(lineIdx)).length());
                        item.position.x = ((float) item.bounds.left + item.bounds.right) / 2.0F - measureText / 2.0F;
                        item.position.y = item.bounds.top + (item.bounds.bottom - item.bounds.top - item.normalizedY * (item.frames.size() - 1)) / 2.0F
                                - item.alpha / 2.0F + item.angle;
                        float offset = (item.bounds.bottom - item.bounds.top - item.sx - item.alpha - item.normalizedY * (item.frames.size() - 1)) / 2.0F;
                        item.position.y = item.bounds.bottom - item.sx - item.normalizedY * (item.frames.size() - 1) - offset;
                        ((PointF) item.keys.get(lineIdx)).x = item.position.x;
                        ((PointF) item.keys.get(lineIdx)).y = item.position.y;
                    }
                } else if (itemDef.alignment.equals("right")) {
                    // Right-aligned lines end at the frame's right edge; vertical placement is the
                    // same as for centered text.
                    for (int lineIdx = 0; lineIdx < item.frames.size(); lineIdx++) {
                        float measureText = paint.measureText((String) item.frames.get(lineIdx), 0, ((String) item.frames.get(lineIdx)).length());
                        item.position.x = item.bounds.right - measureText;
                        item.position.y = item.bounds.top + (item.bounds.bottom - item.bounds.top - item.normalizedY * (item.frames.size() - 1)) / 2.0F
                                - item.alpha / 2.0F + item.angle;
                        float offset = (item.bounds.bottom - item.bounds.top - item.sx - item.alpha - item.normalizedY * (item.frames.size() - 1)) / 2.0F;
                        item.position.y = item.bounds.bottom - item.sx - item.normalizedY * (item.frames.size() - 1) - offset;
                        ((PointF) item.keys.get(lineIdx)).x = item.position.x;
                        ((PointF) item.keys.get(lineIdx)).y = item.position.y;
                    }
                } else {
                    // Left-aligned lines all start at the frame's left edge, with the same
                    // vertical placement.
                    item.position.x = item.bounds.left;
                    item.position.y = item.bounds.top + (item.bounds.bottom - item.bounds.top - item.normalizedY * (item.frames.size() - 1)) / 2.0F
                            - item.alpha / 2.0F + item.angle;
                    float offset = (item.bounds.bottom - item.bounds.top - item.sx - item.alpha - item.normalizedY * (item.frames.size() - 1)) / 2.0F;
                    item.position.y = item.bounds.bottom - item.sx - item.normalizedY * (item.frames.size() - 1) - offset;
                    for (int lineIdx = 0; lineIdx < item.frames.size(); lineIdx++) {
                        ((PointF) item.keys.get(lineIdx)).x = item.position.x;
                        ((PointF) item.keys.get(lineIdx)).y = item.position.y;
                    }
                }
            } else {
                // isVisible marks an image item for layoutLine; the text is its label, with the
                // normal and highlight image names alongside.
                item.isVisible = true;
                item.imagePath = itemDef.text;
                item.labelText = itemDef.normalImage;
                item.tag = itemDef.highlightImage;
                item.transform = new Matrix();
                item.hotspot = new TransformState();
                item.hotspot.copyFrom(itemDef.hotspot);
                item.isLocked = itemDef.isLocked;
                if (!item.isLocked) {
                    hasStaticItems = true;
                }
                // Unlocked images get a transform that scales by the definition's scale times
                // screenSize about the screen center, then shifts by half the size growth plus the
                // definition's offset; its inverse is stored and later combined with the page
                // matrix. Locked images keep an identity transform and use their hotspot as page
                // position.
                if (!item.isLocked) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(itemDef.scale.x * screenSize.x, itemDef.scale.y * screenSize.y,
                            BookActivity.screenWidth / 2.0F, BookActivity.screenHeight / 2.0F);
                    matrix.postTranslate((itemDef.scale.x * screenSize.x - 1.0F) * BookActivity.screenWidth / 2.0F + itemDef.offset.x,
                            (itemDef.scale.y * screenSize.y - 1.0F) * BookActivity.screenHeight / 2.0F + itemDef.offset.y);
                    matrix.invert(item.transform);
                }
                lines.add(item);
                // An image item leaves a Paint with default settings behind.
                paint = new Paint();
            }
            layoutLine(i);
        }
        // timeStamps is a separate list holding the book's timing values, so clearing it in
        // release leaves the book's list as it was.
        timeStamps = new ArrayList();
        for (int i = 0; i < book.definition.timings.size(); i++) {
            timeStamps.add(book.definition.timings.get(i));
        }
        for (int i = 0; i < timeStamps.size(); i++) {
            timeStamps.set(i, timeStamps.get(i));
        }
        // The clip region ends as the union of every entry's rect.
        for (int i = 0; i < this.words.size(); i++) {
            clipRegion.op(((ZoomAnimation) this.words.get(i)).rect, Region.Op.UNION);
        }
        // Playback counters start at zero; animating stays false until startPlayback.
        elapsedTime = 0.0F;
        this.position = 0;
        animIndex = 0;
        animating = false;
        elapsedMillis = 0L;
    }

    /**
     * Takes the given word positions out of matchedWords, one occurrence each, and ignores values
     * that are not present. Because the list is raw, get returns Object, so remove(Object) removes
     * by value, not by position.
     */
    public final void removeMatches(List indexes) {
        for (int i = 0; i < indexes.size(); ++i) {
            for (int matched = 0; matched < this.matchedWords.size(); ++matched) {
                if (this.matchedWords.get(matched).equals(indexes.get(i))) {
                    this.matchedWords.remove(indexes.get(i));
                    break;
                }
            }
        }

    }

    public final boolean isAnimating() {
        return this.animating;
    }

    /**
     * Advances page state by frameTime milliseconds and draws every entry on canvas, then the
     * matched ones when showMatches is set. It returns true while narration runs or in autoplay
     * mode, telling the caller to keep drawing, and false without drawing once release has run.
     */
    public final boolean drawFrame(float frameTime, Canvas canvas, boolean showMatches) {
        boolean forceRedraw;
        // Timed mode measures the fade-out with the wall clock instead of frameTime, and only
        // while the page is fully visible.
        if (this.timed && this.fullyVisible) {
            if (this.firstFrame) {
                this.firstFrame = false;
                this.lastTime = System.currentTimeMillis();
                this.nowTime = this.lastTime;
            }

            if (this.runTime <= AppSettings.textFadeTime) {
                // In timed mode alpha fades from 255 to 0 over textFadeTime ms. For example, 250 of
                // 500 ms gives 127.
                this.alpha = (int) (255.0F * (1.0F - (float) this.runTime / AppSettings.textFadeTime));
            } else {
                this.alpha = 0;
            }

            // The time added here is the wall-clock gap since the previous timed frame, so the
            // alpha computed on the next frame reflects it.
            this.nowTime = System.currentTimeMillis();
            long timeDiff = this.nowTime - this.lastTime;
            this.lastTime = this.nowTime;
            this.runTime += timeDiff;
        } else if (this.fadingIn) {
            // The fade-in follows the same textFadeTime scale, but a fade duration of zero makes the
            // page appear at full opacity immediately.
            if (this.book.definition.fadeDuration != 0.0F && this.elapsedMillis <= AppSettings.textFadeTime) {
                this.alpha = (int) (255.0F * ((float) this.elapsedMillis / AppSettings.textFadeTime));
            } else {
                this.alpha = 255;
            }
        }

        // Reaching full opacity ends the fade-in and lets a timed fade-out begin.
        if (this.alpha >= 255) {
            this.fadingIn = false;
            this.fullyVisible = true;
        }

        // While waiting for narration to auto-start, the page asks for redraws.
        if (BookActivity.readMode != ReadMode.READMODE_READMYSELF && !this.autoAdvanced) {
            this.needsRedraw = true;
        }

        // Outside read-myself mode, playback starts once after narrationStartDelay ms; autoAdvanced
        // stops it from firing again until restart.
        if (BookActivity.readMode != ReadMode.READMODE_READMYSELF && this.elapsedMillis > AppSettings.narrationStartDelay && !this.autoAdvanced) {
            this.needsRedraw = false;
            this.autoAdvanced = true;
            this.startPlayback();
        }

        if (this.alpha < 0) {
            this.alpha = 0;
        }

        // At 0 the page stops counting as visible, so the timed branch stops running and alpha
        // stays 0.
        if (this.alpha == 0) {
            this.fullyVisible = false;
        }

        // The cast drops the fraction on each frame: 1000 plus a 16.7 ms frame gives 1016.
        this.elapsedMillis = (long) ((float) this.elapsedMillis + frameTime);
        if (this.stopPending) {
            this.stopPending = false;
            this.animating = false;
        }

        // After release paint is null and nothing is drawn.
        if (this.paint == null) {
            return false;
        } else {
            this.paint.setAntiAlias(false);
            this.paint.setColorFilter(AppSettings.highlightFilter);

            int i;
            ZoomAnimation word;
            if (this.animating) {
                // The first animated frame after startPlayback adds no time.
                if (this.restartPending) {
                    frameTime = 0.0F;
                    this.restartPending = false;
                }

                this.elapsedTime += frameTime / 1000.0F;
                // timeStamps is read at animIndex on each animated frame, so it must hold at least
                // one value while narration runs; startPlayback only sets animating when it does.
                if (this.elapsedTime > (Float) this.timeStamps.get(this.animIndex)) {
                    // The last timestamp only closes the final pulse: with 4 timestamps, words 0
                    // to 2 pulse and passing the 4th ends narration.
                    if (this.animIndex <= this.wordIndexes.size() - 1 && this.animIndex < this.timeStamps.size() - 1) {
                        word = (ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(this.animIndex));
                        word.textColor = this.highlightColor;
                        // A running pulse on this entry is detached and cancelled before a new one
                        // starts.
                        if (word.pulseTimer != null) {
                            if (word.pulseTask != null) {
                                word.pulseTask.zoomState = null;
                            }

                            word.pulseTimer.cancel();
                        }

                        // visible switches the entry to its highlight bitmap while it pulses.
                        word.visible = true;
                        word.pulseTimer = new Timer();
                        word.pulseTask = new ZoomPulseTask(word);
                        word.pulseTask.lastTime = 30L;
                        word.pulseTask.zoomState = word;
                        word.pulseTask.phase = 0;
                        word.pulseTask.targetPhase = this.frameSpeed;
                        word.pulseTask.phaseStart = System.currentTimeMillis();
                        // The pulse lasts the gap to the next timestamp plus a fixed pad. For
                        // example, timestamps 1.20 and 1.65 give 450 ms plus
                        // AppSettings.wordHighlightPad.
                        word.pulseTask.phaseDuration = (long) (((Float) this.timeStamps.get(this.animIndex + 1) - (Float) this.timeStamps.get(this.animIndex)) * 1000.0F) + AppSettings.wordHighlightPad;
                        word.pulseTimer.schedule(word.pulseTask, 0L, word.pulseTask.lastTime);
                        ++this.animIndex;
                    } else {
                        // Past the last word, narration keeps running while any pulsed entry has
                        // not returned to a vertical zoom of 1, so the final pulse finishes on
                        // screen.
                        this.animating = false;

                        for (i = 0; i < this.wordIndexes.size(); ++i) {
                            word = (ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(i));
                            if (word.pulseTimer != null && word.zoomPoint.y != 1.0F) {
                                this.animating = true;
                                break;
                            }
                        }

                        // Once all pulses are back at rest their timers are stopped, and autoplay
                        // starts the view's page timer.
                        if (!this.animating) {
                            for (i = 0; i < this.wordIndexes.size(); ++i) {
                                word = (ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(i));
                                if (word.pulseTask != null) {
                                    word.pulseTask.zoomState = null;
                                }

                                if (word.pulseTimer != null) {
                                    word.pulseTimer.cancel();
                                }
                            }

                            if (BookActivity.readMode == ReadMode.READMODE_AUTOPLAY) {
                                this.view.startPageTimer(false);
                            }
                        }

                        // The end sound plays once, on the frame that stops narration.
                        if (!this.animating && AppSettings.extraSoundsEnabled && this.book.endSound != null && this.book.endSound.length() > 8) {
                            SoundManager.getInstance();
                            SoundManager.playSound(this.book.endSound, AppSettings.endSoundVolume);
                        }
                    }
                } else if (this.elapsedTime > this.delayMillis / 1000.0F) {
                    for (i = 0; i < this.wordIndexes.size(); ++i) {
                        word = (ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(i));
                        if (word.pulseTask != null) {
                            word.pulseTask.zoomState = null;
                        }

                        if (word.pulseTimer != null) {
                            word.pulseTimer.cancel();
                        }

                        word.zoomPoint.x = 1.0F;
                        word.zoomPoint.y = 1.0F;
                        word.visible = false;
                    }

                    this.animating = false;
                    if (BookActivity.readMode == ReadMode.READMODE_AUTOPLAY) {
                        this.view.startPageTimer(false);
                    }

                    if (AppSettings.extraSoundsEnabled && this.book.endSound != null && this.book.endSound.length() > 8) {
                        SoundManager.getInstance();
                        SoundManager.playSound(this.book.endSound, AppSettings.endSoundVolume);
                    }
                }
            }

            // The canvas matrix at entry is kept so each entry's transform is applied on top of it
            // and not on top of another entry's.
            Matrix viewMtx = new Matrix();
            viewMtx.set(canvas.getMatrix());
            // The page alpha applies to text pieces and locked images; unlocked images are drawn
            // at full opacity.
            this.paint.setAlpha(this.alpha);

            Bitmap sc;
            for (i = 0; i < this.words.size(); ++i) {
                word = (ZoomAnimation) this.words.get(i);
                if (word.running) {
                    if (word.visible) {
                        sc = word.glowBitmap;
                    } else {
                        sc = word.iconBitmap;
                    }

                    if (sc != null) {
                        float[] drawRect;
                        float width;
                        float height;
                        // Locked image: scale from bitmap pixels to hotspot size, grown by zoom -
                        // 1, moved to the hotspot and shifted back by half the growth so it zooms
                        // about its center; a hotspot 80 wide at a zoom of 1.2 moves 8 left. It is
                        // then rotated by progress.
                        if (word.ended) {
                            canvas.setMatrix(viewMtx);
                            Matrix mat = new Matrix();
                            mat.preScale(word.offsetPoint.x + (word.zoomPoint.x - 1.0F), word.offsetPoint.y + (word.zoomPoint.y - 1.0F));
                            mat.postTranslate(word.hotspot.endPosition.x - (word.zoomPoint.x - 1.0F) * word.hotspot.endScale.x / 2.0F, word.hotspot.endPosition.y - (word.zoomPoint.y - 1.0F) * word.hotspot.endScale.y / 2.0F);
                            drawRect = new float[9];
                            mat.getValues(drawRect);
                            mat.postRotate(word.progress, drawRect[2] + word.offsetX / 2.0F, drawRect[5] + word.offsetY / 2.0F);
                            canvas.drawBitmap(sc, mat, this.paint);
                        } else {
                            // Unlocked image: the hotspot corners are mapped with the current page
                            // matrix on every frame, and the box grows by zoom - 1 split evenly; a
                            // 100-wide box at zoom 1.1 gains 5 on each side.
                            int savedAlpha = this.paint.getAlpha();
                            this.paint.setAlpha(255);
                            Rect srcR = new Rect();
                            RectF dstR = new RectF();
                            word.inverseMatrix.set(word.matrix);
                            word.inverseMatrix.postConcat(this.pageMatrix);
                            drawRect = new float[]{word.hotspot.startPosition.x, word.hotspot.startPosition.y};
                            float[] topRight = new float[]{word.hotspot.endPosition.x, word.hotspot.endPosition.y};
                            word.inverseMatrix.mapPoints(topRight);
                            word.inverseMatrix.mapPoints(drawRect);
                            srcR.left = 0;
                            srcR.top = 0;
                            srcR.right = sc.getWidth();
                            srcR.bottom = sc.getHeight();
                            dstR.left = (int) drawRect[0];
                            dstR.top = (int) drawRect[1];
                            dstR.right = (int) topRight[0];
                            dstR.bottom = (int) topRight[1];
                            width = dstR.right - dstR.left;
                            height = dstR.bottom - dstR.top;
                            dstR.left -= (word.zoomPoint.x - 1.0F) * width / 2.0F;
                            dstR.right += width * (word.zoomPoint.x - 1.0F) / 2.0F;
                            dstR.top -= (word.zoomPoint.y - 1.0F) * height / 2.0F;
                            dstR.bottom += height * (word.zoomPoint.y - 1.0F) / 2.0F;
                            canvas.drawBitmap(sc, srcR, dstR, this.paint);
                            this.paint.setAlpha(savedAlpha);
                        }
                    }
                } else {
                    // Text piece: scaled horizontally by the item's horizontal scale times the
                    // zoom and vertically by the zoom, moved to scalePoint minus half the growth,
                    // rotated about the item pivot, then drawn at the origin under the combined
                    // matrix. At scale 1 and zoom 1.2, a piece 50 wide shifts 5 left.
                    this.paint.setFilterBitmap(true);
                    Matrix mat = new Matrix();
                    Matrix tempMtx = new Matrix(viewMtx);
                    mat.preScale(word.endScale * word.zoomPoint.x, word.zoomPoint.y);
                    mat.postTranslate(word.scalePoint.x - (word.endScale * word.zoomPoint.x - 1.0F) * word.offsetX / 2.0F, word.scalePoint.y - (word.zoomPoint.y - 1.0F) * word.offsetY / 2.0F);
                    mat.postRotate(word.progress, word.touchPoint.x, word.touchPoint.y);
                    tempMtx.preConcat(mat);
                    canvas.setMatrix(tempMtx);
                    // A visible piece shows its highlight bitmap, and drawing one sets
                    // hasDrawnAnim.
                    if (word.visible) {
                        canvas.drawBitmap(word.glowBitmap, 0.0F, 0.0F, this.paint);
                        this.hasDrawnAnim = true;
                    } else if (word.iconBitmap != null) {
                        canvas.drawBitmap(word.iconBitmap, 0.0F, 0.0F, this.paint);
                    }
                }
            }

            // Matched words are drawn again as glow bitmaps at a fixed emphasis scale (wordZoomX
            // horizontally, wordZoomY vertically).
            if (showMatches && this.matchedWords.size() <= this.words.size()) {
                canvas.setMatrix(viewMtx);
                this.paint.setAlpha(this.alpha);

                // Each path mirrors the normal drawing above, but always draws the highlight
                // bitmap and sizes it by wordZoomX and wordZoomY.
                for (i = 0; i < this.matchedWords.size(); ++i) {
                    word = (ZoomAnimation) this.words.get((Integer) this.matchedWords.get(i));
                    if (word.running) {
                        float width;
                        float height;
                        if (word.ended) {
                            canvas.setMatrix(viewMtx);
                            Matrix mat = new Matrix();
                            mat.preScale(word.offsetPoint.x + (AppSettings.wordZoomX - 1.0F), word.offsetPoint.y + (AppSettings.wordZoomY - 1.0F));
                            mat.postTranslate(word.hotspot.endPosition.x - (word.zoomPoint.x - 1.0F) * word.hotspot.endScale.x / 2.0F, word.hotspot.endPosition.y - (word.zoomPoint.y - 1.0F) * word.hotspot.endScale.y / 2.0F);
                            float[] values = new float[9];
                            mat.getValues(values);
                            mat.postRotate(word.progress, values[2] + word.offsetX / 2.0F, values[5] + word.offsetY / 2.0F);
                            canvas.drawBitmap(word.glowBitmap, mat, this.paint);
                        } else {
                            int savedAlpha = this.paint.getAlpha();
                            this.paint.setAlpha(255);
                            Rect srcR = new Rect();
                            RectF dstR = new RectF();
                            word.inverseMatrix.set(word.matrix);
                            word.inverseMatrix.postConcat(this.pageMatrix);
                            float[] drawRect = new float[]{word.hotspot.startPosition.x, word.hotspot.startPosition.y};
                            float[] topRight = new float[]{word.hotspot.endPosition.x, word.hotspot.endPosition.y};
                            word.inverseMatrix.mapPoints(topRight);
                            word.inverseMatrix.mapPoints(drawRect);
                            srcR.left = 0;
                            srcR.top = 0;
                            srcR.right = word.glowBitmap.getWidth();
                            srcR.bottom = word.glowBitmap.getHeight();
                            dstR.left = (int) drawRect[0];
                            dstR.top = (int) drawRect[1];
                            dstR.right = (int) topRight[0];
                            dstR.bottom = (int) topRight[1];
                            width = dstR.right - dstR.left;
                            height = dstR.bottom - dstR.top;
                            dstR.left -= (AppSettings.wordZoomX - 1.0F) * width / 2.0F;
                            dstR.right += width * (AppSettings.wordZoomX - 1.0F) / 2.0F;
                            dstR.top -= (AppSettings.wordZoomY - 1.0F) * height / 2.0F;
                            dstR.bottom += height * (AppSettings.wordZoomY - 1.0F) / 2.0F;
                            canvas.drawBitmap(word.glowBitmap, srcR, dstR, this.paint);
                            this.paint.setAlpha(savedAlpha);
                        }
                    } else {
                        Matrix mat = new Matrix();
                        Matrix tempMtx = new Matrix(viewMtx);
                        mat.preScale(word.endScale * AppSettings.wordZoomX, AppSettings.wordZoomY);
                        mat.postTranslate(word.scalePoint.x - (word.endScale * AppSettings.wordZoomX - 1.0F) * word.offsetX / 2.0F, word.scalePoint.y - (AppSettings.wordZoomY - 1.0F) * word.offsetY / 2.0F);
                        mat.postRotate(word.progress, word.touchPoint.x, word.touchPoint.y);
                        tempMtx.preConcat(mat);
                        canvas.setMatrix(tempMtx);
                        canvas.drawBitmap(word.glowBitmap, 0.0F, 0.0F, this.paint);
                    }
                }
            }

            // Autoplay keeps asking for frames even when no narration runs.
            forceRedraw = this.animating || BookActivity.readMode == ReadMode.READMODE_AUTOPLAY;
            return forceRedraw;
        }
    }

    /**
     * Finds where the spoken sentence in speechText.subText appears among the page entries. The
     * text is cut with splitWords, then each entry with a normal bitmap is tried as the start of a
     * run whose labels equal the pieces in order, case ignored. Each full run adds its positions
     * to matchedWords and highlightIndexes. Returns true if any run matched; wordX, wordY and
     * wordTypeface then describe the first one.
     */
    public final boolean highlightMatches(FloatingText speechText) {
        String text = speechText.subText;
        ArrayList spoken = new ArrayList();
        splitWords(text, spoken);
        // Defaults when nothing matches: position 0,0 and the book font's typeface.
        this.wordX = 0.0F;
        this.wordY = 0.0F;
        this.wordTypeface = this.book.definition.font.typeface;
        this.highlightIndexes.clear();
        int matches = 0;
        // The second pass retries without a trailing "!" or "?"
        for (int pass = 0; pass < 2; pass++) {
            // The second pass only runs when the last piece is "!" or "?", which splitWords keeps
            // as a piece of its own; it is dropped and the search repeated.
            if (pass == 1) {
                String last = (String) spoken.get(spoken.size() - 1);
                if (!last.equals("!") && !last.equals("?")) {
                    continue;
                }
                spoken.remove(spoken.size() - 1);
            }
            for (int start = 0; start < this.words.size(); start++) {
                if (((ZoomAnimation) this.words.get(start)).iconBitmap != null) {
                    int offset = 0;
                    while (true) {
                        boolean matched;
                        // Compares one label per piece until a label differs, the pieces run out
                        // or the entries run out.
                        if (offset < spoken.size() && start + offset < this.words.size()) {
                            String label = ((ZoomAnimation) this.words.get(start + offset)).label;
                            // 8178 is the difference between '\u2019' and '\''
                            if (label.compareToIgnoreCase((String) spoken.get(offset)) == 8178) {
                                // Straight apostrophes in the spoken piece are replaced by the
                                // label's character at the first apostrophe position and written
                                // back into spoken, so the comparison below succeeds and later
                                // starts see the changed piece.
                                String spokenWord = (String) spoken.get(offset);
                                for (int ch = 0; ch < spokenWord.length(); ch++) {
                                    if (spokenWord.charAt(ch) == '\'') {
                                        spokenWord = spokenWord.replace('\'', label.charAt(ch));
                                        spoken.set(offset, spokenWord);
                                    }
                                }
                            }
                            if (label.compareToIgnoreCase((String) spoken.get(offset)) == 0) {
                                offset++;
                                continue;
                            }
                            matched = false;
                        } else {
                            // A run matches only when every piece was consumed; running out of
                            // entries first is a miss.
                            matched = offset == spoken.size();
                        }
                        // Example: entries "I", "like", "cats" and pieces "like", "cats" match at
                        // start 1, adding positions 1 and 2.
                        if (matched) {
                            for (int k = 0; k < spoken.size(); k++) {
                                this.matchedWords.add(start + k);
                                this.highlightIndexes.add(start + k);
                            }
                            // Only the first match sets the reported position and typeface.
                            if (++matches == 1) {
                                this.wordX = ((ZoomAnimation) this.words.get(start)).center.x;
                                this.wordY = ((ZoomAnimation) this.words.get(start)).center.y;
                                this.wordTypeface = ((ZoomAnimation) this.words.get(start)).typeface;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return matches > 0;
    }

    /**
     * X of the first match from the latest highlightMatches call, 0 if none matched.
     */
    public final float getWordX() {
        return this.wordX;
    }

    public final float getWordY() {
        return this.wordY;
    }

    public final Typeface getWordTypeface() {
        return this.wordTypeface;
    }

    /**
     * Switches drawFrame to the timed fade-out and restarts its counters; firstFrame makes the
     * first timed frame add no time. The fade begins only once the page is fully visible.
     */
    public final void startTiming() {
        this.timed = true;
        this.elapsedMillis = 0L;
        this.runTime = 0L;
        this.firstFrame = true;
    }

    public final float getDuration() {
        return SoundManager.getSoundDuration(this.book.definition.soundName);
    }

    /**
     * Starts narration for the page and rewinds the word counters. Returns false only when a call
     * is already running; otherwise true. A page without timings starts the page timer in autoplay
     * and leaves narration off. With timings, the sound is prepared and resumed, and animating
     * set, only if no music is playing and hasSound is false; the counters are rewound and
     * completed set in either case.
     */
    public final boolean startPlayback() {
        boolean started;
        if (this.startingPlayback) {
            started = false;
        } else {
            this.startingPlayback = true;
            // A page with no timings has nothing to read along. In autoplay the page timer starts
            // at once.
            if (this.timeStamps.size() == 0) {
                if (BookActivity.readMode == ReadMode.READMODE_AUTOPLAY) {
                    this.view.startPageTimer(true);
                }
                this.startingPlayback = false;
                started = true;
            } else {
                SoundManager.getInstance();
                if (!SoundManager.isMusicPlaying() && !this.hasSound) {
                    SoundManager.getInstance();
                    this.delayMillis = SoundManager.prepareSound(this.book.definition.soundName, AppSettings.narrationVolume, SoundClip.TYPE_MUSIC);
                    SoundManager.getInstance();
                    SoundManager.resumeSounds();
                    // drawFrame ends narration once elapsedTime passes delayMillis in seconds, so
                    // this addition lets the highlights run 1.5 s past the returned value.
                    this.delayMillis += 1500.0F;
                    this.animating = true;
                }
                this.position = 0;
                this.elapsedTime = 0.0F;
                this.animIndex = 0;
                // restartPending makes the next animated frame add no time.
                this.restartPending = true;
                this.startingPlayback = false;
                this.completed = true;
                started = true;
            }
        }
        return started;
    }

    /**
     * Stops narration and returns every entry to rest. Music is stopped, and each entry gets the
     * book's text color, fill style, zoom 1 and its normal bitmap; then all matches are dropped.
     * animating is cleared now, and stopPending clears it again on the next frame.
     */
    public final void reset() {
        this.position = 0;
        this.elapsedTime = 0.0F;
        this.animIndex = 0;
        SoundManager.getInstance();
        if (SoundManager.isMusicPlaying()) {
            SoundManager.getInstance();
            SoundManager.stopMusic();
        }

        this.stopPending = true;
        this.animating = false;

        for (int i = 0; i < this.words.size(); ++i) {
            ZoomAnimation word = (ZoomAnimation) this.words.get(i);
            word.textColor = Color.parseColor(this.book.definition.color);
            word.style = Paint.Style.FILL;
            if (word.pulseTimer != null) {
                word.pulseTimer.cancel();
            }

            word.zoomPoint.x = word.zoomPoint.y = 1.0F;
            word.visible = false;
        }

        this.matchedWords.clear();
        this.highlightIndexes.clear();
        this.completed = false;
    }

    /**
     * Rewinds the page clock so the fade-in and the narration start delay run again, and lets
     * drawFrame auto-start playback once more.
     */
    public final void restart() {
        this.elapsedMillis = 0L;
        this.needsRedraw = true;
        this.autoAdvanced = false;
    }

    /**
     * Frees everything the page holds: tasks are flagged cancelled, every timer is cancelled,
     * bitmaps are recycled, and lists and fields are set to null. Afterwards drawFrame returns
     * false, while the other methods read the nulled lists, so none of them may be called.
     */
    public final void release() {
        this.paint = null;
        this.bounds = null;
        // Pulse and bounce tasks of indexed entries get their cancelled flag before their timers
        // are cancelled below.
        if (this.wordIndexes != null) {
            for (int wordIdx = 0; wordIdx < this.wordIndexes.size(); ++wordIdx) {
                if (((ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(wordIdx))).pulseTimer != null && ((ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(wordIdx))).pulseTask != null) {
                    ((ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(wordIdx))).pulseTask.cancelled = true;
                }

                if (((ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(wordIdx))).bounceTimer != null && ((ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(wordIdx))).bounceTask != null) {
                    ((ZoomAnimation) this.words.get((Integer) this.wordIndexes.get(wordIdx))).bounceTask.cancelled = true;
                }
            }
        }

        int wordIdx;
        ZoomAnimation word;
        // Every entry's timers are cancelled before its bitmaps are recycled in the next loop.
        for (wordIdx = 0; wordIdx < this.words.size(); ++wordIdx) {
            word = (ZoomAnimation) this.words.get(wordIdx);
            if (word.pulseTimer != null) {
                word.pulseTimer.cancel();
            }

            if (word.bounceTimer != null) {
                word.bounceTimer.cancel();
            }
        }

        // Bitmaps are recycled to free their pixel memory at once, then the entries' points, rects
        // and matrices are dropped.
        for (wordIdx = 0; wordIdx < this.words.size(); ++wordIdx) {
            word = (ZoomAnimation) this.words.get(wordIdx);
            word.center = null;
            word.scalePoint = null;
            word.touchPoint = null;
            word.zoomPoint = null;
            if (word.iconBitmap != null) {
                word.iconBitmap.recycle();
            }

            word.iconBitmap = null;
            if (word.glowBitmap != null) {
                word.glowBitmap.recycle();
            }

            word.glowBitmap = null;
            word.bounds = null;
            word.rect = null;
            word.matrix = null;
            word.inverseMatrix = null;
            word.hotspot = null;
            word.offsetPoint = null;
            this.words.set(wordIdx, null);
        }

        this.words.clear();
        this.words = null;

        for (wordIdx = 0; wordIdx < this.wordIndexes.size(); ++wordIdx) {
            this.wordIndexes.set(wordIdx, null);
        }

        this.wordIndexes.clear();
        this.wordIndexes = null;

        for (wordIdx = 0; wordIdx < this.matchedWords.size(); ++wordIdx) {
            this.matchedWords.set(wordIdx, null);
        }

        this.matchedWords.clear();
        this.matchedWords = null;

        for (wordIdx = 0; wordIdx < this.highlightIndexes.size(); ++wordIdx) {
            this.highlightIndexes.set(wordIdx, null);
        }

        this.highlightIndexes.clear();
        this.highlightIndexes = null;

        for (wordIdx = 0; wordIdx < this.timeStamps.size(); ++wordIdx) {
            this.timeStamps.set(wordIdx, null);
        }

        this.timeStamps.clear();
        this.timeStamps = null;
        if (this.extras != null) {
            for (wordIdx = 0; wordIdx < this.extras.size(); ++wordIdx) {
                this.extras.set(wordIdx, null);
            }

            this.extras.clear();
            this.extras = null;
        }

        this.clipRegion = null;

        // Each PageItem drops its boxes, line lists, transform and hotspot.
        for (wordIdx = 0; wordIdx < this.lines.size(); ++wordIdx) {
            PageItem item = (PageItem) this.lines.get(wordIdx);
            item.bounds = null;
            item.position = null;
            item.pivotPoint = null;
            if (item.frames != null) {
                for (int i = 0; i < item.frames.size(); ++i) {
                    item.frames.set(i, null);
                    item.keys.set(i, null);
                }

                item.frames.clear();
                item.keys.clear();
            }

            item.frames = null;
            item.keys = null;
            item.transform = null;
            item.hotspot = null;
            this.lines.set(wordIdx, null);
        }

        this.lines.clear();
        this.lines = null;
        this.view = null;
        this.book = null;
        this.pageMatrix = null;
        this.inverseMatrix = null;
    }
}
