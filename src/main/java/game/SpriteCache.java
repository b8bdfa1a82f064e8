package game;

import app.board.FrameSet;
import app.board.Piece;
import app.board.SpriteData;
import app.util.ByteSource;
import app.util.MediaFactory;
import app.util.Measure;
import app.util.StringTable;
import java.util.Vector;

/**
 * This class provides Image and Sprite resources that can be cached.
 */
public final class SpriteCache {

    /******************* Cache for resources that don't change ***************/
    private static StringTable fixedFrames = new StringTable();
    private static StringTable fixedData = new StringTable();
    private static StringTable fixedImages = new StringTable();

    /****************  Cache for resources that may change ******************/
    private static StringTable tempFrames = new StringTable();
    private static StringTable tempData = new StringTable();
    private static StringTable tempImages = new StringTable();

    /**
     * Saves a resource into its designated cache.
     *
     * @param resource the resource to be saved
     * @param category the resource category
     * @param id       the resource identifier
     * @param fixed    whether the resource is fixed or not
     */
    private static void store(Object resource, byte category, int id, boolean fixed) {
        // A category other than the three known types is silently not stored.
        if (fixed) {
            switch (category) {
                case TYPE_FRAMES:
                    fixedFrames.put(id, resource); break;
                case TYPE_DATA:
                    fixedData.put(id, resource); break;
                case TYPE_IMAGE:
                    fixedImages.put(id, resource); break;
            }
        } else {
            switch (category) {
                case TYPE_FRAMES:
                    tempFrames.put(id, resource); break;
                case TYPE_DATA:
                    tempData.put(id, resource); break;
                case TYPE_IMAGE:
                    tempImages.put(id, resource); break;
            }
        }
    }

    /**
     * Retrieves a cached resource.
     *
     * @param category the resource category
     * @param id       the resource identifier
     * @return the associated resource if it was found, <code>null</code>
     * otherwise
     */
    private static Object fetch(byte category, int id) {
        Object resource = null;

        // The temporary cache is checked first, so a temporary entry hides a fixed one with the
        // same key.
        switch (category) {
            case TYPE_FRAMES:
                resource = tempFrames.get(id);
                if (resource == null) {
                    resource = fixedFrames.get(id);
                }
                break;

            case TYPE_DATA:
                resource = tempData.get(id);
                if (resource == null) {
                    resource = fixedData.get(id);
                }
                break;

            case TYPE_IMAGE:
                resource = tempImages.get(id);
                if (resource == null) {
                    resource = fixedImages.get(id);
                }
                break;
        }
        return resource;
    }

    /**
     * Frees all non-fixed resources.
     */
    public static void clearTemp() {
        // Fixed resources are left in place.
        tempFrames.clear();
        tempData.clear();
        tempImages.clear();
    }

    /**
     * Generates a cache key by combining object ID and frame number.
     * Key = id * 1000 + frameNum
     */
    private static final int makeKey(int id, int frameNum) {
        // frameNum must stay below 1000 or keys of neighbouring ids collide; id 12, frame 5 gives
        // 12005.
        return id * 1000 + frameNum;
    }

    /**
     * Removes an object from the non-fixed cache.
     *
     * @param id the object identifier
     */
    public static void evict(int id) {
        // Only the frame set under frame 0 is removed; frame sets stored under palette ids keep
        // their keys.
        evictAt(id, 0);
    }

    public static void evictAt(int id, int frameNum) {
        // Frame sets are keyed by the combined key, while data and images are keyed by the plain
        // id.
        tempFrames.remove(makeKey(id, frameNum));
        tempData.remove(id);
        tempImages.remove(id);
    }

    /**
     * Removes an array of objects from the non-fixed cache.
     *
     * @param ids the identifier array
     */
    public static void evictAll(int[] ids) {
        for (int i = 0; i < ids.length; i++)
            evict(ids[i]);
    }

    /**
     * Retrieves a sprite.
     *
     * @param id the object identifier
     * @return the resulting Sprite, or <code>null</code> if one or more of the
     * underlying resources could not be obtained
     */
    public static Piece getSprite(int id) {
        // Always uses the frame-0 frame set, and returns null unless both parts are cached.
        FrameSet frames = getImageSet(id, 0);
        SpriteData sprData = getSpriteTable(id);

        if (frames == null || sprData == null) {
            return null;
        } else {
            return new Piece(frames, sprData);
        }
    }

    /**
     * Retrieves a frame set.
     *
     * @param id       the object identifier
     * @param frameNum specific frame number
     * @return the corresponding frame set, or <code>null</code> if it could not
     * be found
     */
    public static FrameSet getImageSet(int id, int frameNum) {
        return (FrameSet) fetch(TYPE_FRAMES, makeKey(id, frameNum));
    }

    /**
     * Retrieves a frame set by id only (equivalent to getImageSet(id, 0)).
     *
     * @param id the object identifier
     * @return the corresponding frame set, or <code>null</code> if it could not
     * be found
     */
    public static FrameSet getBaseImageSet(int id) {
        return (FrameSet) fetch(TYPE_FRAMES, makeKey(id, 0));
    }

    /**
     * Retrieves a SpriteData
     *
     * @param id the object identifier
     * @return the corresponding SpriteData, or <code>null</code> if it could
     * not be found
     */
    public static SpriteData getSpriteTable(int id) {
        return (SpriteData) fetch(TYPE_DATA, id);
    }

    /**
     * Loads frame sets and their associated SpriteData resources in batch fashion.
     *
     * The supported formats are .png for frame sets and .sprite for SpriteData.
     *
     * @param mainPath   default path for the deployed resources
     * @param ids        array of object IDs to be loaded
     * @param paletteIds palette IDs to apply to each object's frame set
     * @param fixedItems specify whether resources should be fixed or not
     */
    public static final void loadBank(String mainPath, int[] ids, int[][] paletteIds, boolean fixedItems) {
        loadBankType(mainPath, ids, paletteIds, TYPE_FRAMES, fixedItems);
        loadBankType(mainPath, ids, paletteIds, TYPE_DATA, fixedItems);
    }

    /**
     * Loads resources of a certain category in batch fashion.
     *
     * @param mainPath   default path for the deployed resources
     * @param ids        array of object IDs to be loaded
     * @param paletteIds palette IDs to apply to each object's frame set
     * @param category   the resource category
     * @param fixedItems specify whether resources should be fixed or not
     */
    public static final void loadBankType(String mainPath, int[] ids, int[][] paletteIds, byte category, boolean fixedItems) {
        // A null or empty id list loads nothing.
        if (ids == null)
            return;

        if (ids.length <= 0)
            return;

        MediaFactory factory = new MediaFactory(mainPath);
        ByteSource[] sources;

        int numItems = ids.length;
        int i;

        // One file per id, named id plus extension, such as 7.png or 7.sprite; sources[i] is read
        // as the resource for ids[i].
        String[] filenames = new String[numItems];
        String format = category == TYPE_DATA ? ".sprite" : ".png";

        for (i = 0; i < numItems; i++)
            filenames[i] = ids[i] + format;

        sources = factory.openAll(filenames);
        StringTable cachedPalettes = new StringTable();

        // Palettes are loaded only for frame sets, and each distinct palette is opened only once
        // per call.
        if (paletteIds != null && category == TYPE_FRAMES) {
            loadPalettes(paletteIds, cachedPalettes);
        }

        for (i = 0; i < numItems; i++) {
            switch (category) {
                case TYPE_FRAMES:
                    // When paletteIds is not null it is indexed in parallel with ids, so it must
                    // be at least as long as ids.
                    if (paletteIds == null || paletteIds[i] == null) {
                        store(sources[i].toFrameSet(), TYPE_FRAMES, makeKey(ids[i], 0), fixedItems);
                    } else {
                        // Load frame sets with different palettes
                        for (int c = 0; c < paletteIds[i].length; c++) {
                            int paletteId = paletteIds[i][c];
                            // Each palette variant is stored under id * 1000 + paletteId, so it is
                            // fetched with getImageSet(id, paletteId).
                            int frameKey = makeKey(ids[i], paletteId);

                            ByteSource colors = (ByteSource) cachedPalettes.get(paletteId);
                            FrameSet frames;

                            // Palette id 0 is never loaded, so it always yields the unpaletted
                            // image under the frame-0 key.
                            if (colors == null) {
                                // No palette data, just load the image as-is
                                frames = sources[i].toFrameSet();
                            } else {
                                frames = sources[i].toFrameSet(colors, false);
                            }

                            store(frames, TYPE_FRAMES, frameKey, fixedItems);
                        }
                    } break;

                case TYPE_DATA:
                    store(new SpriteData(sources[i]), TYPE_DATA, ids[i], fixedItems);
                    break;

                case TYPE_IMAGE:
                    store(sources[i].toImage(true), TYPE_IMAGE, ids[i], fixedItems);
                    break;
            }
        }
        // Garbage collection is requested once the batch's sources are no longer referenced.
        System.gc();
    }

    private static void loadPalettes(int[][] paletteIds, StringTable target) {
        if (paletteIds == null)
            return;

        MediaFactory factory = new MediaFactory("/r26");
        ByteSource[] sources;

        Vector paletteList = new Vector();
        int i, c;

        for (i = 0; i < paletteIds.length; i++) {
            if (paletteIds[i] == null)
                continue;

            for (c = 0; c < paletteIds[i].length; c++) {
                // Zero ids are excluded, and duplicates across objects are collapsed so that each
                // palette file is opened once.
                if (paletteIds[i][c] != 0) {
                    Measure.addUnique(paletteList, paletteIds[i][c]);
                }
            }
        }

        int[] distinctIds = Measure.toIntArray(paletteList);
        if (distinctIds.length == 0)
            return;

        String[] filenames = new String[distinctIds.length];
        for (i = 0; i < filenames.length; i++)
            filenames[i] = distinctIds[i] + ".plte";

        sources = factory.openAll(filenames);

        // The target is keyed by palette id, matching the lookup in loadBankType.
        for (i = 0; i < sources.length; i++) {
            target.put(distinctIds[i], sources[i]);
        }
    }

    /**
     * Loads frame sets and their associated SpriteData resources in batch fashion.
     *
     * The two resources involved (.png and .sprite) are expected to reside in the
     * same path.
     *
     * @param path       main path for the deployed resources
     * @param ids        object IDs to be loaded
     * @param fixedItems specify whether resources should be fixed or not
     */
    public static final void loadSprites(String path, int[] ids, int[][] paletteIds, boolean fixedItems) {
        if (ids == null)
            return;

        if (ids.length <= 0)
            return;

        MediaFactory factory = new MediaFactory(path);
        ByteSource[] sources;

        int numItems = ids.length;
        int i;

        // Names are interleaved: the even index holds the .png and the odd index holds the .sprite
        // for the same id.
        String[] filenames = new String[numItems * 2];

        for (i = 0; i < numItems; i++) {
            filenames[i * 2] = ids[i] + ".png";
            filenames[i * 2 + 1] = ids[i] + ".sprite";
        }

        sources = factory.openAll(filenames);

        for (i = 0; i < numItems; i++) {
            // Frame sets are stored only under frame 0.
            store(sources[i * 2].toFrameSet(), TYPE_FRAMES, makeKey(ids[i], 0), fixedItems);
            store(new SpriteData(sources[i * 2 + 1]), TYPE_DATA, ids[i], fixedItems);
        }
        System.gc();
    }

    /**************************************************************************
     * Data type constants
     **************************************************************************/

    private static final byte TYPE_FRAMES = 1;
    private static final byte TYPE_DATA = 2;
    private static final byte TYPE_IMAGE = 3;
}
