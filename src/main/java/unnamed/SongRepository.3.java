package unnamed;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import io.requery.android.database.CursorWindowAllocationException;
import io.requery.android.database.sqlite.SQLiteDatabase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

// Database access for songs: layers, annotations, bookmarks, books, artists and the writes that go with them.
public abstract class SongRepository {
  public final String dataPath;
  public final WeakReference contextRef;
  public LoadListener listener;
  public SQLiteDatabase database;
  public boolean dirty = false;
  public boolean enabled = true;
  public String basePath = null;
  public boolean busy = false;
  public final SparseArray songsById = new SparseArray();
  public final SparseArray artistsById = new SparseArray();
  public final SparseArray booksById = new SparseArray();
  public final SparseArray audioFileCache = new SparseArray();
  public final SparseArray customGroupsById = new SparseArray();
  public final SparseArray composersById = new SparseArray();
  public final SparseArray collectionsById = new SparseArray();
  public float[] floatBuffer = new float[4096];
  public static String defaultLabel;

  public final void loadAbcSettings(Song song) {
    // Only the first file is checked; a song with no files, or a non-ABC first file, keeps its
    // pageBounds unchanged.
    PdfDocumentState file = song.files.size() == 0 ? null : (PdfDocumentState)song.files.get(0);
    if (file != null && file.isAbc()) {
      // The file's currentPage is used as the FileId key, matching the Files table updates below.
      Cursor cursor = this.database.query("AbcSettings", new String[]{"Id", "PageScale", "LeftMargin", "TopMargin", "RightMargin", "BottomMargin", "TransposeLetter", "TransposeAccidentals", "Letter", "Accidentals", "Version", "NumberOfSteps"}, "FileId = ?", new Object[]{file.currentPage}, null, null, "Id");

      try {
        if (cursor.moveToFirst()) {
          try {
            RenderState abc = new RenderState(cursor.getInt(0));
            file.pageBounds = abc;
            abc.alpha = cursor.getFloat(1);
            abc.offsetX = cursor.getInt(2);
            abc.offsetY = cursor.getInt(3);
            abc.spacing = cursor.getInt(4);
            abc.padding = cursor.getInt(5);
            abc.head = new KeyInfo(cursor.getInt(6), cursor.getInt(7), false);
            abc.body = new KeyInfo(cursor.getInt(8), cursor.getInt(9), false);
            abc.count = cursor.getInt(10);
            abc.mode = cursor.getInt(11);
          } catch (Exception e) {
            // A bad column value leaves pageBounds pointing at a partly filled RenderState,
            // because it is assigned before the fields are read.
            e.toString();
          }
        } else {
          // No stored settings: use defaults
          file.pageBounds = new RenderState(-1);
        }
      } catch (Throwable e) {
        // On failure the cursor is closed, any close error is attached as suppressed, and the
        // original exception is rethrown.
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            e.addSuppressed(closeError);
          }
        }

        throw e;
      }

      if (cursor != null) {
        cursor.close();
      }

    }
  }

  /**
   * Stamps the song in memory and in the Songs row with the same time; database errors are only
   * printed, so memory can run ahead of the row.
   */
  public final void touchSongModified(Song song) {
    try {
      long modified = System.currentTimeMillis();
      ContentValues values = new ContentValues();
      song.lastModified = modified;
      values.put("LastModified", modified);
      this.database.update("Songs", values, "Id = ?", new String[]{String.valueOf(song.id)});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadBooks(ArrayList books) {
    BeatCounter orphanIds = null;
    Cursor cursor = this.database.query("Books", null, null, null, null, null, "Title");

    try {
      if (cursor.moveToFirst()) {
        while(true) {
          try {
            int albumid = cursor.getInt(0);
            int[] songIds = this.loadSongIds(albumid, "BookSongs", "BookId");
            String title = cursor.getString(1);
            // A title equal to dataPath is treated the same as an empty one.
            if (title.length() != 0 && !title.equals(this.dataPath)) {
              SortableSongList album = new Album(albumid, title, songIds, this.songsById);
              album.sortMode = cursor.getInt(2);
              album.ascending = cursor.getInt(3) > 0;
              album.createdTime = cursor.getLong(4);
              album.modifiedTime = cursor.getLong(5);
              books.add(album);
              // Books are keyed by listType, which is also the Id used when their LastModified is
              // updated.
              this.booksById.put(album.listType, album);
            } else {
              // Books with an empty or reserved title are collected for removal
              if (orphanIds == null) {
                orphanIds = new BeatCounter();
              }

              orphanIds.add(albumid);
            }
          } catch (Exception e) {
            e.toString();
            e.printStackTrace();
          }

          if (!cursor.moveToNext()) {
            break;
          }
        }
      }
    } catch (Throwable e) {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }

      throw e;
    }

    if (cursor != null) {
      cursor.close();
    }

    // Orphans are deleted only after the cursor is closed, all inside one transaction, along with
    // their BookSongs links.
    if (orphanIds != null && orphanIds.size > 0) {
      this.beginTransaction();

      for(int i = 0; i < orphanIds.size; ++i) {
        this.deleteGroup("BookSongs", orphanIds.get(i), "BookId", "Books");
      }

      this.endTransaction(true);
    }

  }

  /**
   * With updateObject false the list's existing modifiedTime is written unchanged; the return is
   * true only if a row matched.
   */
  public final boolean updateLastModified(SortableSongList list, boolean updateObject) {
    try {
      if (updateObject) {
        list.modifiedTime = System.currentTimeMillis();
      }

      String[] whereArgs = new String[]{String.valueOf(list.listType)};
      ColumnSpec spec = list.getSource();
      ContentValues values = new ContentValues();
      values.put("LastModified", list.modifiedTime);
      // The target table comes from the list's ColumnSpec, so one method serves every group type.
      return this.database.update(spec.tableName, values, "Id = ?", whereArgs) > 0;
    } catch (Exception e) {
      e.toString();
      return false;
    }
  }

  public final void loadAnnotations(Song song, Object[] songId, SymbolLibrary symbols) {
    if ((Context)this.contextRef.get() != null) {
      boolean canLoad = song.canLoadPages();
      ArrayList pages = song.pages;
      // Layers are read before annotations because each annotation is added to a layer by index on
      // its page.
      Cursor cursor = this.database.query("Layers", new String[]{"Id", "Page", "LayerIndex", "Name", "Visible"}, "SongId = ?", songId, null, null, "Page,LayerIndex");

      try {
        // Existing layers are cleared first so that reloading the same song does not duplicate
        // them.
        for(int i = 0, size = pages.size(); i < size; ++i) {
          ((Anchor)pages.get(i)).annotationList.clear();
        }

        if (cursor.moveToFirst()) {
          do {
            try {
              int id = cursor.getInt(0);
              int page = cursor.getInt(1);
              int index = cursor.getInt(2);
              String layerName = cursor.getString(3);
              boolean visible = cursor.getInt(4) == 1;
              AnnotationGroup note = new AnnotationGroup(visible, id, page, layerName, index);
              song.getPage(page).annotationList.addLayer(note);
            } catch (Exception e) {
              e.toString();
              e.printStackTrace();
            }
          } while(cursor.moveToNext());
        }

        // Pages without any stored layer get a default visible one
        for(int i = 0, size = pages.size(); i < size; ++i) {
          Anchor page = (Anchor)pages.get(i);
          if (((ArrayList)page.annotationList.layers).size() == 0) {
            AnnotationList group = page.annotationList;
            String name = defaultLabel;
            int pageNumber = page.pageNumber;
            // Id -1 marks a default layer that has no database row yet.
            AnnotationGroup note = new AnnotationGroup(true, -1, pageNumber, name, 0);
            group.addLayer(note);
          }
        }
      } catch (Throwable e) {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            e.addSuppressed(closeError);
          }
        }

        throw e;
      }

      // The layer cursor must be closed before the variable is reused for the annotation query.
      cursor.close();

      cursor = this.database.query("AnnotationsBase", new String[]{"Id", "Page", "Type", "Opacity", "Zoom", "ZoomY", "SourcePageWidth", "SourcePageHeight", "Layer", "Version"}, "SongId = ?", songId, null, null, "Page,Layer");

      try {
        boolean hasData;
        try {
          hasData = cursor.moveToFirst();
        } catch (CursorWindowAllocationException wae) {
          // Free memory and retry once; give up if the window still can't be allocated
          System.gc();
          try {
            hasData = cursor.moveToFirst();
          } catch (CursorWindowAllocationException retryWae) {
            hasData = false;
          }
        }

        if (hasData) {
          do {
            try {
              int pageIndex = cursor.getInt(1);
              // Negative stored page numbers are clamped to the first page instead of discarding
              // the annotation.
              if (pageIndex < 0) {
                pageIndex = 0;
              }

              Anchor anchor = song.getPage(pageIndex);

              // Load the file's pages until the requested page exists
              while(anchor == null && canLoad) {
                // This loop only ends once the page appears or canLoad is false; if loadPages
                // never creates the requested index while canLoad stays true, it does not
                // terminate.
                song.loadPages((PdfDocumentState)song.files.get(0));
                anchor = song.getPage(pageIndex);
              }

              if (anchor != null) {
                int id = cursor.getInt(0);
                int type = cursor.getInt(2);
                int layer = cursor.getInt(3);
                float sourceHeight = cursor.getFloat(4);
                float sourceWidth = cursor.getFloat(5);
                float x = cursor.getFloat(6);
                float y = cursor.getFloat(7);
                int layerIndex = cursor.getInt(8);
                int version = cursor.getInt(9);
                // Rows with version 0 ignore the stored source page size and use 0 for both x and
                // y.
                if (version == 0) {
                  x = y = 0.0F;
                }

                // A zero zoom would break scaling, so it becomes 1; a zero ZoomY then copies the X
                // zoom, e.g. (0, 0) becomes (1, 1) and (2, 0) becomes (2, 2).
                if (sourceHeight == 0.0F) {
                  sourceHeight = 1.0F;
                }

                if (sourceWidth == 0.0F) {
                  sourceWidth = sourceHeight;
                }

                // Only types 0 to 6 are read; anything else is logged by id and dropped.
                if (type >= 0 && type <= 6) {
                  // Points are loaded before the type-specific loader runs, and a zero count skips
                  // the annotation entirely, even for stamp and text types.
                  int size = this.loadAnnotationPoints(id);
                  if (size > 0) {
                    AnnotationBase note;
                    // Types 1 and 2 share the drawing loader, 3 is a stamp, 6 the base loader, and
                    // 0, 4 and 5 fall through to the textbox loader.
                    if (type != 1 && type != 2) {
                      if (type == 3) {
                        note = this.loadStampAnnotation(id, layerIndex, layer, sourceHeight, sourceWidth, anchor, x, y, symbols, version);
                      } else if (type == 6) {
                        note = this.loadBaseAnnotation(id, layerIndex, size, layer, sourceHeight, sourceWidth, anchor, x, y, version);
                      } else {
                        note = this.loadTextboxAnnotation(id, layerIndex, layer, sourceHeight, sourceWidth, anchor, x, y, version);
                      }
                    } else {
                      note = this.loadDrawAnnotationsAt(id, layerIndex, size, type, layer, sourceHeight, sourceWidth, anchor, x, y, version);
                    }

                    if (note != null) {
                      anchor.annotationList.addAnnotation(layerIndex, note);
                    }
                  }
                } else {
                  Log.d("mbs_pro", "Annotation encountered with invalid type: " + id);
                }
              }
            } catch (Exception e) {
              e.toString();
              e.printStackTrace();
            }
          } while(cursor.moveToNext());
        }
      } catch (Throwable e) {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            e.addSuppressed(closeError);
          }
        }

        throw e;
      }

      if (cursor != null) {
        cursor.close();
      }

    }
  }

  public final void updateLinkRadius(HighlightBox box) {
    if (box != null && box.id >= 0) {
      ContentValues values = new ContentValues();
      values.put("Radius", box.radius);
      // The song is touched only when a row was actually updated; a negative id means the link was
      // never stored and nothing is written.
      if (this.database.update("Links", values, "Id = ?", new String[]{String.valueOf(box.id)}) > 0 && box.song != null) {
        this.touchSongModified(box.song);
      }
    }

  }

  public final boolean insertBookmark(Song song, Bookmark bookmark) {
    if (bookmark != null && song != null) {
      bookmark.song = song;
      long time = System.currentTimeMillis();
      bookmark.lastModified = time;
      bookmark.dateCreated = time;
      ContentValues values = new ContentValues();
      values.put("SongId", song.id);
      values.put("Name", bookmark.name);
      values.put("PageNum", bookmark.pageNum);
      values.put("ShowInLibrary", bookmark.showInLibrary ? 1 : 0);
      values.put("DateCreated", bookmark.dateCreated);
      values.put("LastModified", bookmark.lastModified);
      // SQLiteDatabase.insert returns -1 on failure, so the bookmark keeps id -1 and false is
      // returned.
      int id = (int)this.database.insert("Bookmarks", null, values);
      bookmark.id = id;
      if (id >= 0) {
        return true;
      }
    }

    return false;
  }

  public final void loadArtists(ArrayList artists) {
    BeatCounter orphanIds = null;
    Cursor cursor = this.database.query("Artists", null, null, null, null, null, null);

    try {
      if (cursor.moveToFirst()) {
        while(true) {
          try {
            int artistId = cursor.getInt(0);
            int[] songIds = this.loadSongIds(artistId, "ArtistsSongs", "ArtistId");
            String title = cursor.getString(1);
            if (title.length() != 0 && !title.equals(this.dataPath)) {
              SortableSongList artist = new Artist(artistId, title, songIds, this.songsById);
              artist.sortMode = cursor.getInt(2);
              artist.ascending = cursor.getInt(3) > 0;
              artist.createdTime = cursor.getLong(4);
              artist.modifiedTime = cursor.getLong(5);
              artists.add(artist);
              this.artistsById.put(artistId, artist);
            } else {
              // Artists with an empty or reserved name are collected for removal
              if (orphanIds == null) {
                orphanIds = new BeatCounter();
              }

              orphanIds.add(artistId);
            }
          } catch (Exception e) {
            e.toString();
            e.printStackTrace();
          }

          if (!cursor.moveToNext()) {
            break;
          }
        }
      }

      // Artists are queried unordered and sorted in memory instead of by an ORDER BY.
      Collections.sort(artists);
    } catch (Throwable e) {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }

      throw e;
    }

    if (cursor != null) {
      cursor.close();
    }

    // As with books, unnamed artists and their ArtistsSongs links are deleted in a single
    // transaction after the cursor closes.
    if (orphanIds != null && orphanIds.size > 0) {
      this.beginTransaction();

      for(int i = 0; i < orphanIds.size; ++i) {
        this.deleteGroup("ArtistsSongs", orphanIds.get(i), "ArtistId", "Artists");
      }

      this.endTransaction(true);
    }

  }

  /**
   * Write errors are ignored; the in-memory count may then differ from the Files row.
   */
  public final void updatePageCount(PdfDocumentState file) {
    try {
      ContentValues values = new ContentValues();
      values.put("SourceFilePageCount", file.pageNumber);
      String[] whereargs = new String[]{String.valueOf(file.currentPage)};
      this.database.update("Files", values, "Id = ?", whereargs);
    } catch (Exception e) {
    }

  }

  public final void insertMidiCommand(MidiCommand command, MidiCommand parentCommand, Song song) {
    ContentValues values = new ContentValues();
    values.put("SongId", song.id);
    // parentCommand must not be null; its id becomes the ParentId column.
    values.put("ParentId", parentCommand.id);
    values.put("CommandType", command.commandType);
    values.put("Cable", command.cable);
    values.put("Channel", command.channel);
    values.put("MSB", command.msb);
    values.put("LSB", command.lsb);
    values.put("Value", command.value);
    values.put("CustomField", command.customField);
    values.put("SendMSB", command.sendMsb ? 1 : 0);
    values.put("SendLSB", command.sendLsb ? 1 : 0);
    values.put("SendValue", command.sendValue ? 1 : 0);
    values.put("Label", command.label);
    int id = (int)this.database.insert("BatchMIDI", null, values);
    // Sysex commands store their bytes in a separate table
    if (id >= 0 && command.commandType == 3) {
      values.clear();
      values.put("MidiId", id);
      values.put("SongId", song.id);
      byte[] bytes = command.sysexBytes;
      // A null payload is stored and kept on the command as an empty array, so later reads never
      // see null.
      if (bytes == null) {
        bytes = new byte[0];
        command.setSysexBytes(bytes);
      }

      values.put("SysexBytes", bytes);
      this.database.insert("BatchMidiSysex", null, values);
    }

    // On a failed insert command.id becomes -1.
    command.id = id;
  }

  public final void loadBookmarks(Song song, Object[] songId) {
    boolean lowMemory = PdfLibrary.lnisl();
    Cursor cursor = this.database.query("Bookmarks", null, "SongId = ?", songId, null, null, "PageNum");

    try {
      int bmcount = 0;
      if (cursor.moveToFirst()) {
        Song currentSong = song;

        while(true) {
          try {
            int bmid = cursor.getInt(0);
            String bmname = cursor.getString(2);
            int bmpage = cursor.getInt(3);
            int libDisplay = cursor.getInt(4);
            Bookmark bookmark = new Bookmark(bmid, bmname, bmpage, libDisplay, currentSong);
            int bookmarkPage = bookmark.pageNum;
            // Bookmarks whose page is past the song's page count are created but not attached to
            // any page.
            if (bookmarkPage < currentSong.pageCount) {
              Anchor page = (Anchor)currentSong.pages.get(bookmarkPage);
              page.bookmark = bookmark;
              bookmark.song = currentSong;
            }
          } catch (Exception e) {
            e.toString();
          }

          ++bmcount;
          // At most two bookmarks are loaded in the restricted mode
          if (!cursor.moveToNext() || lowMemory && bmcount >= 2) {
            break;
          }
        }
      }
    } catch (Throwable e) {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }

      throw e;
    }

    if (cursor != null) {
      cursor.close();
    }
  }

  public final void updatePageSize(PdfDocumentState file) {
    try {
      ContentValues values = new ContentValues();
      values.put("Width", file.width);
      values.put("Height", file.height);
      String[] whereargs = new String[]{String.valueOf(file.currentPage)};
      this.database.update("Files", values, "Id = ?", whereargs);
    } catch (Exception e) {
    }

  }

  /**
   * Appends the list to the song's matching array by type code; unknown codes add nothing but can
   * still touch the modified time.
   */
  public final void assignGroupArray(SortableSongList list, Song song, boolean updateTimestamp) {
    int typeCode = list.getTypeCode();
    if (typeCode == 3) {
      song.books = (Album[])Song.addToArray(Album.class, (Album)list, song.books);
    } else if (typeCode == 2) {
      song.artists = (Artist[])Song.addToArray(Artist.class, (Artist)list, song.artists);
    } else if (typeCode == 8) {
      song.composers = (ComposerItem[])Song.addToArray(ComposerItem.class, (ComposerItem)list, song.composers);
    } else if (typeCode == 7) {
      song.customGroups = (CustomGroupItem[])Song.addToArray(CustomGroupItem.class, (CustomGroupItem)list, song.customGroups);
    } else if (typeCode == 4) {
      song.genres = (GenreItem[])Song.addToArray(GenreItem.class, (GenreItem)list, song.genres);
    } else if (typeCode == 5) {
      song.keys = (Key[])Song.addToArray(Key.class, (Key)list, song.keys);
    } else if (typeCode == 9) {
      song.signatures = (SignatureItem[])Song.addToArray(SignatureItem.class, (SignatureItem)list, song.signatures);
    } else if (typeCode == 6) {
      song.sourceTypes = (SourceType[])Song.addToArray(SourceType.class, (SourceType)list, song.sourceTypes);
    } else if (typeCode == 10) {
      song.years = (Year[])Song.addToArray(Year.class, (Year)list, song.years);
    } else if (typeCode == 1) {
      song.collections = (CollectionItem[])Song.addToArray(CollectionItem.class, (CollectionItem)list, song.collections);
    }

    if (updateTimestamp) {
      this.touchSongModified(song);
    }

  }
}
