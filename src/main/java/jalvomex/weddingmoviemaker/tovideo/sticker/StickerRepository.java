/*
 * Holds static, app-wide sticker catalogs as lists of drawable resource ids, one list per
 * category, together with stickers, the items already chosen. populateIds fills every catalog by
 * appending. markSelected turns one catalog into categoryStickers, flagging each entry whose id is
 * in stickers, so a grid adapter can draw the selection overlay. All state is static, so it is
 * shared by every caller and lasts as long as the process.
 */
package jalvomex.weddingmoviemaker.tovideo.sticker;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;

public class StickerRepository {
    /**
     * Items already chosen; markSelected checks only their resource ids, not their selected flags.
     */
    public static  ArrayList<StickerItem>stickers=new ArrayList<StickerItem>();

    /**
     * 18 ids after populateIds.
     */
    public static ArrayList<Integer> heartIds=new ArrayList<>();

    /**
     * 18 ids, taken from the s1 to s18 drawables, which differ from the s1_n drawables in s1Ids.
     */
    public static ArrayList<Integer> starIds=new ArrayList<>();

    /**
     * 25 ids.
     */
    public static ArrayList<Integer> clipartIds=new ArrayList<>();

    /**
     * 20 ids.
     */
    public static ArrayList<Integer> helloIds=new ArrayList<>();

    /**
     * s1Ids, s2Ids and s3Ids get 25 ids each, s4Ids 23 and s5Ids 20.
     */
    public static ArrayList<Integer> s1Ids=new ArrayList<>();
    public static ArrayList<Integer> s2Ids=new ArrayList<>();
    public static ArrayList<Integer> s3Ids=new ArrayList<>();
    public static ArrayList<Integer> s4Ids=new ArrayList<>();
    public static ArrayList<Integer> s5Ids=new ArrayList<>();

    /**
     * 23 ids.
     */
    public static ArrayList<Integer> loveIds=new ArrayList<>();

    /**
     * Appends to the lists without clearing them, so a second call doubles every catalog; it must
     * run before markSelected, or the catalogs, and so categoryStickers, stay empty. One call adds
     * 222 ids in total, and the order of the adds is the order entries take in categoryStickers.
     */
    public static void populateIds() {
        heartIds.add(R.drawable.heart1);
        heartIds.add(R.drawable.heart2);
        heartIds.add(R.drawable.heart3);
        heartIds.add(R.drawable.heart4);
        heartIds.add(R.drawable.heart5);
        heartIds.add(R.drawable.heart7);
        heartIds.add(R.drawable.heart8);
        heartIds.add(R.drawable.heart9);
        heartIds.add(R.drawable.heart10);
        heartIds.add(R.drawable.heart11);
        heartIds.add(R.drawable.heart12);
        heartIds.add(R.drawable.heart13);
        heartIds.add(R.drawable.heart14);
        heartIds.add(R.drawable.heart15);
        heartIds.add(R.drawable.heart16);
        heartIds.add(R.drawable.heart17);
        heartIds.add(R.drawable.heart18);
        heartIds.add(R.drawable.heart19);

        starIds.add(R.drawable.s1);
        starIds.add(R.drawable.s2);
        starIds.add(R.drawable.s3);
        starIds.add(R.drawable.s4);
        starIds.add(R.drawable.s5);
        starIds.add(R.drawable.s6);
        starIds.add(R.drawable.s7);
        starIds.add(R.drawable.s8);
        starIds.add(R.drawable.s9);
        starIds.add(R.drawable.s10);
        starIds.add(R.drawable.s11);
        starIds.add(R.drawable.s12);
        starIds.add(R.drawable.s13);
        starIds.add(R.drawable.s14);
        starIds.add(R.drawable.s15);
        starIds.add(R.drawable.s16);
        starIds.add(R.drawable.s17);
        starIds.add(R.drawable.s18);

        clipartIds.add(R.drawable.clipart_1);
        clipartIds.add(R.drawable.clipart_2);
        clipartIds.add(R.drawable.clipart_3);
        clipartIds.add(R.drawable.clipart_4);
        clipartIds.add(R.drawable.clipart_5);
        clipartIds.add(R.drawable.clipart_6);
        clipartIds.add(R.drawable.clipart_7);
        clipartIds.add(R.drawable.clipart_8);
        clipartIds.add(R.drawable.clipart_9);
        clipartIds.add(R.drawable.clipart_10);
        clipartIds.add(R.drawable.clipart_11);
        clipartIds.add(R.drawable.clipart_12);
        clipartIds.add(R.drawable.clipart_13);
        clipartIds.add(R.drawable.clipart_14);
        clipartIds.add(R.drawable.clipart_15);
        clipartIds.add(R.drawable.clipart_16);
        clipartIds.add(R.drawable.clipart_17);
        clipartIds.add(R.drawable.clipart_18);
        clipartIds.add(R.drawable.clipart_19);
        clipartIds.add(R.drawable.clipart_20);
        clipartIds.add(R.drawable.clipart_21);
        clipartIds.add(R.drawable.clipart_22);
        clipartIds.add(R.drawable.clipart_23);
        clipartIds.add(R.drawable.clipart_24);
        clipartIds.add(R.drawable.clipart_25);

        helloIds.add(R.drawable.hello_1);
        helloIds.add(R.drawable.hello_2);
        helloIds.add(R.drawable.hello_3);
        helloIds.add(R.drawable.hello_4);
        helloIds.add(R.drawable.hello_5);
        helloIds.add(R.drawable.hello_6);
        helloIds.add(R.drawable.hello_7);
        helloIds.add(R.drawable.hello_8);
        helloIds.add(R.drawable.hello_9);
        helloIds.add(R.drawable.hello_10);
        helloIds.add(R.drawable.hello_11);
        helloIds.add(R.drawable.hello_12);
        helloIds.add(R.drawable.hello_13);
        helloIds.add(R.drawable.hello_14);
        helloIds.add(R.drawable.hello_15);
        helloIds.add(R.drawable.hello_16);
        helloIds.add(R.drawable.hello_17);
        helloIds.add(R.drawable.hello_18);
        helloIds.add(R.drawable.hello_19);
        helloIds.add(R.drawable.hello_20);

        s1Ids.add(R.drawable.s1_1);
        s1Ids.add(R.drawable.s1_2);
        s1Ids.add(R.drawable.s1_3);
        s1Ids.add(R.drawable.s1_4);
        s1Ids.add(R.drawable.s1_5);
        s1Ids.add(R.drawable.s1_6);
        s1Ids.add(R.drawable.s1_7);
        s1Ids.add(R.drawable.s1_8);
        s1Ids.add(R.drawable.s1_9);
        s1Ids.add(R.drawable.s1_10);
        s1Ids.add(R.drawable.s1_11);
        s1Ids.add(R.drawable.s1_12);
        s1Ids.add(R.drawable.s1_13);
        s1Ids.add(R.drawable.s1_14);
        s1Ids.add(R.drawable.s1_15);
        s1Ids.add(R.drawable.s1_16);
        s1Ids.add(R.drawable.s1_17);
        s1Ids.add(R.drawable.s1_18);
        s1Ids.add(R.drawable.s1_19);
        s1Ids.add(R.drawable.s1_20);
        s1Ids.add(R.drawable.s1_21);
        s1Ids.add(R.drawable.s1_22);
        s1Ids.add(R.drawable.s1_23);
        s1Ids.add(R.drawable.s1_24);
        s1Ids.add(R.drawable.s1_25);

        s2Ids.add(R.drawable.s2_1);
        s2Ids.add(R.drawable.s2_2);
        s2Ids.add(R.drawable.s2_3);
        s2Ids.add(R.drawable.s2_4);
        s2Ids.add(R.drawable.s2_5);
        s2Ids.add(R.drawable.s2_6);
        s2Ids.add(R.drawable.s2_7);
        s2Ids.add(R.drawable.s2_8);
        s2Ids.add(R.drawable.s2_9);
        s2Ids.add(R.drawable.s2_10);
        s2Ids.add(R.drawable.s2_11);
        s2Ids.add(R.drawable.s2_12);
        s2Ids.add(R.drawable.s2_13);
        s2Ids.add(R.drawable.s2_14);
        s2Ids.add(R.drawable.s2_15);
        s2Ids.add(R.drawable.s2_16);
        s2Ids.add(R.drawable.s2_17);
        s2Ids.add(R.drawable.s2_18);
        s2Ids.add(R.drawable.s2_19);
        s2Ids.add(R.drawable.s2_20);
        s2Ids.add(R.drawable.s2_21);
        s2Ids.add(R.drawable.s2_22);
        s2Ids.add(R.drawable.s2_23);
        s2Ids.add(R.drawable.s2_24);
        s2Ids.add(R.drawable.s2_25);

        s3Ids.add(R.drawable.s3_1);
        s3Ids.add(R.drawable.s3_2);
        s3Ids.add(R.drawable.s3_3);
        s3Ids.add(R.drawable.s3_4);
        s3Ids.add(R.drawable.s3_5);
        s3Ids.add(R.drawable.s3_6);
        s3Ids.add(R.drawable.s3_7);
        s3Ids.add(R.drawable.s3_8);
        s3Ids.add(R.drawable.s3_9);
        s3Ids.add(R.drawable.s3_10);
        s3Ids.add(R.drawable.s3_11);
        s3Ids.add(R.drawable.s3_12);
        s3Ids.add(R.drawable.s3_13);
        s3Ids.add(R.drawable.s3_14);
        s3Ids.add(R.drawable.s3_15);
        s3Ids.add(R.drawable.s3_16);
        s3Ids.add(R.drawable.s3_17);
        s3Ids.add(R.drawable.s3_18);
        s3Ids.add(R.drawable.s3_19);
        s3Ids.add(R.drawable.s3_20);
        s3Ids.add(R.drawable.s3_21);
        s3Ids.add(R.drawable.s3_22);
        s3Ids.add(R.drawable.s3_23);
        s3Ids.add(R.drawable.s3_24);
        s3Ids.add(R.drawable.s3_25);

        s4Ids.add(R.drawable.s4_1);
        s4Ids.add(R.drawable.s4_2);
        s4Ids.add(R.drawable.s4_3);
        s4Ids.add(R.drawable.s4_4);
        s4Ids.add(R.drawable.s4_5);
        s4Ids.add(R.drawable.s4_6);
        s4Ids.add(R.drawable.s4_7);
        s4Ids.add(R.drawable.s4_8);
        s4Ids.add(R.drawable.s4_9);
        s4Ids.add(R.drawable.s4_10);
        s4Ids.add(R.drawable.s4_11);
        s4Ids.add(R.drawable.s4_12);
        s4Ids.add(R.drawable.s4_13);
        s4Ids.add(R.drawable.s4_14);
        s4Ids.add(R.drawable.s4_15);
        s4Ids.add(R.drawable.s4_16);
        s4Ids.add(R.drawable.s4_17);
        s4Ids.add(R.drawable.s4_18);
        s4Ids.add(R.drawable.s4_19);
        s4Ids.add(R.drawable.s4_20);
        s4Ids.add(R.drawable.s4_21);
        s4Ids.add(R.drawable.s4_22);
        s4Ids.add(R.drawable.s4_23);

        s5Ids.add(R.drawable.s5_1);
        s5Ids.add(R.drawable.s5_2);
        s5Ids.add(R.drawable.s5_3);
        s5Ids.add(R.drawable.s5_4);
        s5Ids.add(R.drawable.s5_5);
        s5Ids.add(R.drawable.s5_6);
        s5Ids.add(R.drawable.s5_7);
        s5Ids.add(R.drawable.s5_8);
        s5Ids.add(R.drawable.s5_9);
        s5Ids.add(R.drawable.s5_10);
        s5Ids.add(R.drawable.s5_11);
        s5Ids.add(R.drawable.s5_12);
        s5Ids.add(R.drawable.s5_13);
        s5Ids.add(R.drawable.s5_14);
        s5Ids.add(R.drawable.s5_15);
        s5Ids.add(R.drawable.s5_16);
        s5Ids.add(R.drawable.s5_17);
        s5Ids.add(R.drawable.s5_18);
        s5Ids.add(R.drawable.s5_19);
        s5Ids.add(R.drawable.s5_20);

        loveIds.add(R.drawable.love1);
        loveIds.add(R.drawable.love2);
        loveIds.add(R.drawable.love3);
        loveIds.add(R.drawable.love4);
        loveIds.add(R.drawable.love5);
        loveIds.add(R.drawable.love6);
        loveIds.add(R.drawable.love7);
        loveIds.add(R.drawable.love8);
        loveIds.add(R.drawable.love9);
        loveIds.add(R.drawable.love10);
        loveIds.add(R.drawable.love11);
        loveIds.add(R.drawable.love12);
        loveIds.add(R.drawable.love13);
        loveIds.add(R.drawable.love14);
        loveIds.add(R.drawable.love15);
        loveIds.add(R.drawable.love16);
        loveIds.add(R.drawable.love17);
        loveIds.add(R.drawable.love18);
        loveIds.add(R.drawable.love19);
        loveIds.add(R.drawable.love20);
        loveIds.add(R.drawable.love21);
        loveIds.add(R.drawable.love22);
        loveIds.add(R.drawable.love23);
    }

    /**
     * Output of markSelected; the same list object is refilled on every call, so anything holding
     * it sees the new category.
     */
    public static ArrayList<StickerItem> categoryStickers=new ArrayList<>();
    /**
     * Scratch flag for the entry being built; it is false between calls.
     */
    public static boolean selected=false;
    // builds categoryStickers from the catalog, flagging ids already present in stickers
    public static void markSelected(ArrayList<Integer> catalog) {
        // Cleared rather than replaced, so existing references to the list stay valid.
        categoryStickers.clear();
        // Compares every catalog id with every chosen sticker, for example 25 ids against 4
        // stickers makes 100 comparisons.
        for(int i=0;i<catalog.size();i++) {
            for(int j=0;j<stickers.size();j++) {
                StickerItem item=stickers.get(j);
                // equals compares the values of the boxed ids; == on two Integer objects would
                // compare references and miss large resource ids.
                if(catalog.get(i).equals(item.getResId())) {
                    // The loop does not stop at a match; a sticker chosen twice still just sets
                    // the flag to true.
                    selected=true;
                }
            }
            // Each entry is a new object, so changing its flag does not touch the matching item in
            // stickers.
            categoryStickers.add(new StickerItem(catalog.get(i),selected));
            // The reset is needed: for a catalog A, B, C with only B chosen, the result is false,
            // true, false, but without this line C would also be marked.
            selected=false;
        }
    }
}
