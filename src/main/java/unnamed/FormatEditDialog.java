/*
 * Runs a dialog for editing a song display format string. Buttons insert %NAME% tokens and
 * separator characters at the cursor, and a preview renders a fixed sample song through
 * TemplateFormatter. The constructor parses the starting format and builds the sample, and
 * bindViews then looks up every button, makes this their click listener and loads the text.
 * onClick edits a copy of the text in a StringBuilder through insertText and writes it back with
 * updateText, or opens a PopupListMenu whose FormatMenuListener handles the choice. onConfirm
 * passes the trimmed text to the FormatListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

public final class FormatEditDialog extends BaseDialog implements View.OnClickListener {
    public final String format;
    public final String title;
    /**
     * Parsed from format in the constructor and used to render the preview in bindViews.
     */
    public final TemplateFormatter formatter;
    public final FormatListener callback;
    public Button titleButton;
    public Button artistsButton;
    public Button albumsButton;
    public Button genresButton;
    public Button composersButton;
    public Button sourceTypesButton;
    public Button customGroupButton;
    public Button keysButton;
    public Button signaturesButton;
    public Button customButton;
    public Button custom2Button;
    public Button tempoButton;
    public Button difficultyButton;
    public Button ratingButton;
    public Button yearsButton;
    public Button collectionsButton;
    public Button percentButton;
    public Button moreButton;
    public Button commaButton;
    public Button slashButton;
    public Button dashButton;
    public Button tildeButton;
    public Button leftParenButton;
    public Button rightParenButton;
    public Button leftBracketButton;
    public Button rightBracketButton;
    public Button leftCurlyButton;
    public Button rightCurlyButton;
    public Button semiColonButton;
    public Button moreSepsButton;
    public ClearableEditText formatEditText;
    public TextView exampleOutput;
    /**
     * Built once in the constructor and used only as input for the preview.
     */
    public final Song sample;
    /**
     * When true, the formatter gets initExtendedKeys and the More menu gains five extra entries.
     */
    public final boolean showCapo;

    /**
     * Parsing runs before initExtendedKeys, so the extended keys are added to an already parsed
     * formatter. The sample fills the fields the buttons refer to, such as title, artists, keys,
     * tempo 144, rating 4 and difficulty 3, plus one PDF and one audio file, so the preview has
     * data to show for those tokens.
     */
    public FormatEditDialog(Context context, String format, String title, FormatListener callback, boolean showCapo) {
        super(context, R.layout.song_format_quick_edit);
        this.format = format;
        this.title = title;
        this.callback = callback;
        this.formatter = new TemplateFormatter();
        this.formatter.parse(format);
        this.showCapo = showCapo;
        if (showCapo) {
            this.formatter.initExtendedKeys();
        }
        this.sample = new Song();
        this.sample.title = "Fantaisie Impromptu";
        this.sample.books = new AlbumListItem[]{new AlbumListItem(-1, "The World's Great Classical Music")};
        this.sample.artists = new Artist[]{new Artist(-1, "Chopin")};
        this.sample.composers = new ComposerItem[]{new ComposerItem(-1, "Chopin")};
        this.sample.custom = "Custom1";
        this.sample.custom2 = "Custom2";
        this.sample.customGroups = new CustomGroupItem[]{new CustomGroupItem(-1, "CustomGroupItem")};
        this.sample.genres = new GenreItem[]{new GenreItem(-1, "Classical")};
        this.sample.sourceTypes = new SourceType[]{new SourceType(-1, "Piano")};
        this.sample.keys = new Key[]{new Key(-1, "C#m")};
        this.sample.keywords = context.getString(R.string.keywords);
        this.sample.signatures = new SignatureItem[]{new SignatureItem(-1, "2/2")};
        this.sample.id = 8;
        this.sample.tempos.add(144);
        this.sample.duration = 274;
        this.sample.rating = 4;
        this.sample.years = new Year[]{new Year(-1, "1834")};
        this.sample.collections = new CollectionItem[]{new CollectionItem("Classical Pieces")};
        // The file, audio and song timestamps all use the current time, so date tokens in the
        // preview show when the dialog was built.
        long currentTimeMillis = System.currentTimeMillis();
        this.sample.addFile(new PdfDocumentState("/sdcard/classical/fantasieimpromptu.pdf", 1, 1, "1-13", 123456L, currentTimeMillis, 13, 0, -1, -1), false);
        this.sample.audioFiles.add(new AudioFile(-1, "Fantasie Impromptu", "/sdcard/classical/fantasieimpromptu.mp3", 1, 654321L, System.currentTimeMillis(), 0, 274000, 274000, 100.0f, "Chopin", 0, 1.0f, 0));
        long modifiedTime = System.currentTimeMillis();
        this.sample.dateCreated = modifiedTime;
        this.sample.lastModified = modifiedTime;
        this.sample.difficulty = 3;
        this.sample.sortTitle = "Example Sort Title";
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    /**
     * onClick, onConfirm and insertText all read the views stored here, so they depend on this
     * having run.
     */
    @Override
    public final void bindViews(View view, DialogBuilder dialogBuilder) {
        this.formatEditText = (ClearableEditText) view.findViewById(R.id.editFormat);
        this.exampleOutput = (TextView) view.findViewById(R.id.exampleOutput);
        this.customGroupButton = (Button) view.findViewById(R.id.btnCustomGroup);
        // Uses the custom group label from AppSettings when it is non-empty, else the default
        // string resource.
        this.customGroupButton.setText(AppSettings.customGroupLabel.length() > 0 ? AppSettings.customGroupLabel : this.context.getString(R.string.custom_group));
        this.titleButton = (Button) view.findViewById(R.id.btnTitle);
        this.artistsButton = (Button) view.findViewById(R.id.btnArtists);
        this.albumsButton = (Button) view.findViewById(R.id.btnAlbums);
        this.genresButton = (Button) view.findViewById(R.id.btnGenres);
        this.composersButton = (Button) view.findViewById(R.id.btnComposers);
        this.sourceTypesButton = (Button) view.findViewById(R.id.btnSourceTypes);
        this.customGroupButton = (Button) view.findViewById(R.id.btnCustomGroup);
        this.keysButton = (Button) view.findViewById(R.id.btnKeys);
        this.signaturesButton = (Button) view.findViewById(R.id.btnSignatures);
        this.customButton = (Button) view.findViewById(R.id.btnCustom);
        this.custom2Button = (Button) view.findViewById(R.id.btnCustom2);
        this.tempoButton = (Button) view.findViewById(R.id.btnTempos);
        this.difficultyButton = (Button) view.findViewById(R.id.btnDifficulty);
        this.ratingButton = (Button) view.findViewById(R.id.btnRating);
        this.yearsButton = (Button) view.findViewById(R.id.btnYears);
        this.collectionsButton = (Button) view.findViewById(R.id.btnCollections);
        this.percentButton = (Button) view.findViewById(R.id.btnPercent);
        this.moreButton = (Button) view.findViewById(R.id.btnMore);
        this.commaButton = (Button) view.findViewById(R.id.btnComma);
        this.slashButton = (Button) view.findViewById(R.id.btnSlash);
        this.dashButton = (Button) view.findViewById(R.id.btnDash);
        this.tildeButton = (Button) view.findViewById(R.id.btnTilde);
        this.leftParenButton = (Button) view.findViewById(R.id.btnLeftParen);
        this.rightParenButton = (Button) view.findViewById(R.id.btnRightParen);
        this.leftBracketButton = (Button) view.findViewById(R.id.btnLeftBracket);
        this.rightBracketButton = (Button) view.findViewById(R.id.btnRightBracket);
        this.leftCurlyButton = (Button) view.findViewById(R.id.btnLeftCurly);
        this.rightCurlyButton = (Button) view.findViewById(R.id.btnRightCurly);
        this.semiColonButton = (Button) view.findViewById(R.id.btnSemiColon);
        this.moreSepsButton = (Button) view.findViewById(R.id.btnMoreSeps);
        this.titleButton.setOnClickListener(this);
        this.artistsButton.setOnClickListener(this);
        this.albumsButton.setOnClickListener(this);
        this.genresButton.setOnClickListener(this);
        this.composersButton.setOnClickListener(this);
        this.sourceTypesButton.setOnClickListener(this);
        this.customGroupButton.setOnClickListener(this);
        this.keysButton.setOnClickListener(this);
        this.signaturesButton.setOnClickListener(this);
        this.customButton.setOnClickListener(this);
        this.custom2Button.setOnClickListener(this);
        this.tempoButton.setOnClickListener(this);
        this.difficultyButton.setOnClickListener(this);
        this.ratingButton.setOnClickListener(this);
        this.yearsButton.setOnClickListener(this);
        this.collectionsButton.setOnClickListener(this);
        this.percentButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.commaButton.setOnClickListener(this);
        this.slashButton.setOnClickListener(this);
        this.dashButton.setOnClickListener(this);
        this.tildeButton.setOnClickListener(this);
        this.leftParenButton.setOnClickListener(this);
        this.rightParenButton.setOnClickListener(this);
        this.leftBracketButton.setOnClickListener(this);
        this.rightBracketButton.setOnClickListener(this);
        this.leftCurlyButton.setOnClickListener(this);
        this.rightCurlyButton.setOnClickListener(this);
        this.semiColonButton.setOnClickListener(this);
        this.moreSepsButton.setOnClickListener(this);
        // The preview is rendered from the format parsed in the constructor, before the edit text
        // is filled.
        this.exampleOutput.setText(this.formatter.render(this.sample));
        this.formatEditText.setOnKeyListener(new InputKeyListener(this, 1));
        // Both listeners are attached before setText, so the text watcher also sees the starting
        // format being loaded.
        this.formatEditText.addTextChangedListener(new InputSyncWatcher(14, this, false));
        this.formatEditText.setText(this.format);
        // Puts the cursor after a non-empty starting format; an empty one keeps the default cursor
        // position.
        if (this.formatEditText.length() > 0) {
            ClearableEditText clearableEditText = this.formatEditText;
            clearableEditText.setSelection(clearableEditText.length());
        }
    }

    @Override
    public final void onConfirm() {
        if (this.formatEditText.getText() != null) {
            String trim = this.formatEditText.getText().toString().trim();
            this.callback.onFormatChanged(trim);
        }
    }

    @Override
    public final void onClick(View view) {
        if (this.formatEditText.getText() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(this.formatEditText.getText().toString());
        int selectionStart = this.formatEditText.getSelectionStart();
        int length = this.formatEditText.length();
        int i = selectionStart >= 0 ? selectionStart : length;
        // A bare percent sign gets no spacing and is written straight back, so updateText's cursor
        // adjustment is skipped on this path.
        if (view == this.percentButton) {
            insertText(sb, i, "%");
            this.formatEditText.setText(sb.toString());
            return;
        }
        // Separate the new token from the preceding text unless a group or line was just opened
        if (!(length == 0 || i == 0)) {
            // No space follows (, [, {, ; or a newline, and none goes before closing brackets, the
            // semicolon or the two menu buttons. For example, "%TITLE%" with the cursor at 7
            // becomes "%TITLE% " and i moves to 8.
            char charAt = sb.charAt(i - 1);
            if (!(charAt == '(' || charAt == '[' || charAt == '{' || charAt == ';' || charAt == '\n' || view == this.rightParenButton || view == this.rightBracketButton || view == this.rightCurlyButton || view == this.moreSepsButton || view == this.moreButton || view == this.semiColonButton)) {
                insertText(sb, i, " ");
                i++;
            }
        }
        // Comma, dash and tilde also get a trailing space when i, after any leading space, is
        // below the pre-click length minus one and the next character is not already a space.
        if (view == this.commaButton) {
            insertText(sb, i, ",");
            if (i < length - 1 && sb.charAt(i + 1) != ' ') {
                insertText(sb, i + 1, " ");
            }
        } else if (view == this.slashButton) {
            insertText(sb, i, "/");
        } else if (view == this.dashButton) {
            insertText(sb, i, "-");
            if (i < length - 1 && sb.charAt(i + 1) != ' ') {
                insertText(sb, i + 1, " ");
            }
        } else if (view == this.tildeButton) {
            insertText(sb, i, "~");
            if (i < length - 1 && sb.charAt(i + 1) != ' ') {
                insertText(sb, i + 1, " ");
            }
        } else if (view == this.leftParenButton) {
            insertText(sb, i, "(");
        } else if (view == this.rightParenButton) {
            insertText(sb, i, ")");
        } else if (view == this.leftBracketButton) {
            insertText(sb, i, "[");
        } else if (view == this.rightBracketButton) {
            insertText(sb, i, "]");
        } else if (view == this.leftCurlyButton) {
            insertText(sb, i, "{");
        } else if (view == this.rightCurlyButton) {
            insertText(sb, i, "}");
        } else if (view == this.semiColonButton) {
            insertText(sb, i, ";");
        } else if (view == this.moreButton) {
            // Extra tokens go into a popup whose items appear in the order added here. The choice
            // is handled by a FormatMenuListener built with argument 1. Nothing is inserted on
            // this path, so it returns without updateText.
            PopupListMenu menu = new PopupListMenu(this.context, false);
            PopupContent popupContent = new PopupContent();
            popupContent.title = this.context.getString(R.string.duration);
            PopupContent popupContent2 = new PopupContent();
            popupContent2.title = this.context.getString(R.string.pageOrderLabel).replace(":", "");
            PopupContent popupContent3 = new PopupContent();
            popupContent3.title = this.context.getString(R.string.file_names);
            PopupContent popupContent4 = new PopupContent();
            popupContent4.title = this.context.getString(R.string.file_paths);
            PopupContent popupContent5 = new PopupContent();
            popupContent5.title = this.context.getString(R.string.audio_names);
            PopupContent popupContent6 = new PopupContent();
            popupContent6.title = this.context.getString(R.string.audio_paths);
            PopupContent popupContent7 = new PopupContent();
            popupContent7.title = this.context.getString(R.string.audio_titles);
            PopupContent popupContent8 = new PopupContent();
            popupContent8.title = this.context.getString(R.string.audio_durations);
            PopupContent popupContent9 = new PopupContent();
            popupContent9.title = this.context.getString(R.string.song_creation_date);
            PopupContent popupContent10 = new PopupContent();
            popupContent10.title = this.context.getString(R.string.song_last_modified);
            PopupContent popupContent11 = new PopupContent();
            popupContent11.title = this.context.getString(R.string.files_last_modified);
            PopupContent popupContent12 = new PopupContent();
            popupContent12.title = this.context.getString(R.string.songId);
            PopupContent popupContent13 = new PopupContent();
            popupContent13.title = this.context.getString(R.string.customSortTitleLabel).replace(":", "");
            menu.addItem(popupContent);
            menu.addItem(popupContent2);
            menu.addItem(popupContent3);
            menu.addItem(popupContent4);
            menu.addItem(popupContent5);
            menu.addItem(popupContent6);
            menu.addItem(popupContent7);
            menu.addItem(popupContent8);
            menu.addItem(popupContent9);
            menu.addItem(popupContent10);
            menu.addItem(popupContent11);
            menu.addItem(popupContent12);
            menu.addItem(popupContent13);
            if (this.showCapo) {
                // With showCapo the menu gains a capo entry, the noteTypes array entries in the
                // order 1 then 0, a MIDI commands entry and a setlist index entry.
                PopupContent popupContent14 = new PopupContent();
                popupContent14.title = this.context.getString(R.string.labelCapo).replace(":", "");
                String[] stringArray = this.context.getResources().getStringArray(R.array.noteTypes);
                PopupContent popupContent15 = new PopupContent();
                popupContent15.title = stringArray[1];
                PopupContent popupContent16 = new PopupContent();
                popupContent16.title = stringArray[0];
                PopupContent popupContent17 = new PopupContent();
                popupContent17.title = this.context.getString(R.string.midiCommandsLabel).replace(":", "");
                PopupContent popupContent18 = new PopupContent();
                popupContent18.title = this.context.getString(R.string.setlist_index);
                menu.addItem(popupContent14);
                menu.addItem(popupContent15);
                menu.addItem(popupContent16);
                menu.addItem(popupContent17);
                menu.addItem(popupContent18);
            }
            menu.listener = new FormatMenuListener(this, 1);
            menu.show(this.moreButton, this.moreButton);
            return;
        } else if (view == this.moreSepsButton) {
            PopupListMenu menu = new PopupListMenu(this.context, false);
            // Separator popup with <, > and a tab entry, handled by a FormatMenuListener built
            // with argument 0.
            PopupContent popupContent19 = new PopupContent();
            popupContent19.title = "<";
            PopupContent popupContent20 = new PopupContent();
            popupContent20.title = ">";
            PopupContent popupContent21 = new PopupContent();
            popupContent21.title = this.context.getString(R.string.tab_separator);
            menu.addItem(popupContent19);
            menu.addItem(popupContent20);
            menu.addItem(popupContent21);
            menu.listener = new FormatMenuListener(this, 0);
            menu.show(this.moreSepsButton, this.moreSepsButton);
            return;
        } else {
            // A field token is built by three inserts at the same index, each pushing the earlier
            // text right: "%", then "TITLE%", then "%TITLE%".
            insertText(sb, i, "%");
            if (view == this.titleButton) {
                insertText(sb, i, "TITLE");
            } else if (view == this.artistsButton) {
                insertText(sb, i, "ARTISTS");
            } else if (view == this.albumsButton) {
                insertText(sb, i, "ALBUMS");
            } else if (view == this.genresButton) {
                insertText(sb, i, "GENRES");
            } else if (view == this.composersButton) {
                insertText(sb, i, "COMPOSERS");
            } else if (view == this.sourceTypesButton) {
                insertText(sb, i, "SOURCE_TYPES");
            } else if (view == this.customGroupButton) {
                insertText(sb, i, "CUSTOM_GROUPS");
            } else if (view == this.keysButton) {
                insertText(sb, i, "KEYS");
            } else if (view == this.signaturesButton) {
                insertText(sb, i, "SIGNATURES");
            } else if (view == this.customButton) {
                insertText(sb, i, "CUSTOM");
            } else if (view == this.custom2Button) {
                insertText(sb, i, "CUSTOM2");
            } else if (view == this.tempoButton) {
                insertText(sb, i, "TEMPOS");
            } else if (view == this.difficultyButton) {
                insertText(sb, i, "DIFFICULTY");
            } else if (view == this.ratingButton) {
                PopupListMenu menu = new PopupListMenu(this.context, false);
                // Rating offers number, stars and empty stars through a popup handled with
                // argument 2. The % already placed in sb is dropped, because sb is never written
                // back on this path.
                PopupContent popupContent22 = new PopupContent();
                popupContent22.title = this.context.getString(R.string.rating_as_number);
                PopupContent popupContent23 = new PopupContent();
                popupContent23.title = this.context.getString(R.string.rating_as_stars);
                PopupContent popupContent24 = new PopupContent();
                popupContent24.title = this.context.getString(R.string.rating_as_empty_stars);
                menu.addItem(popupContent22);
                menu.addItem(popupContent23);
                menu.addItem(popupContent24);
                menu.listener = new FormatMenuListener(this, 2);
                menu.show(this.ratingButton, this.ratingButton);
                return;
            } else if (view == this.yearsButton) {
                insertText(sb, i, "YEARS");
            } else if (view == this.collectionsButton) {
                insertText(sb, i, "COLLECTIONS");
            }
            insertText(sb, i, "%");
        }
        updateText(sb, selectionStart, length);
    }

    /**
     * Appends when position equals the length of sb, and inserts otherwise.
     */
    public final void insertText(StringBuilder sb, int position, String text) {
        // Leaves sb unchanged when the edit text has no text, the same guard onClick applies.
        if (this.formatEditText.getText() == null) {
            return;
        }
        if (position == sb.length()) {
            sb.append(text);
        } else {
            sb.insert(position, text);
        }
    }

    public final void updateText(StringBuilder sb, int selectionStart, int oldLength) {
        // Moves the cursor by how much the text grew: selectionStart + new length - oldLength,
        // capped at the text length. For example, "%TITLE%" (7 chars) with the cursor at 7 and
        // Artists pressed becomes "%TITLE% %ARTISTS%" (17 chars), so the cursor goes to 7 + 17 - 7
        // = 17.
        String text = sb.toString();
        this.formatEditText.setText(text);
        int length = (selectionStart + sb.length()) - oldLength;
        if (length > text.length()) {
            length = text.length();
        }
        this.formatEditText.setSelection(length);
    }
}
