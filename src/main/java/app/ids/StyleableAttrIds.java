/*
 * Holds fixed tables of int ids as public static arrays, plus int constants that give positions
 * inside those arrays. The arrays hold raw 32-bit values, some with the high-order prefix 0x0101
 * and some with the prefix 0x7f03. A caller pairs an array with an index constant and reads
 * array[index]; nothing here records which constant belongs to which array. There are no methods.
 * The index constants are compile-time constants that javac copies into calling classes, while the
 * arrays are built once when the class is initialized and then shared by every reader.
 */
package app.ids;

/**
 * Attribute id arrays for styleable declarations, and the indices of single
 * attributes within those arrays.
 */
public final class StyleableAttrIds
{
  /**
   * Twenty-nine ids, all with the 0x7f03 prefix and in ascending order, so valid indices run 0 to
   * 28. Five of the six ids in e also appear here, though at different positions. The field is
   * final, but that fixes only the reference: the elements can still be reassigned, and such a
   * write would be seen by every other reader of the array.
   */
  public final static int[] a =
  {
    0x7f03008b, 0x7f030092, 0x7f030093, 0x7f0301c0, 0x7f0301c1, 0x7f0301c2, 0x7f0301c3, 0x7f0301c4,
    0x7f0301c5, 0x7f0301ef, 0x7f030213, 0x7f030214, 0x7f030238, 0x7f0302c5, 0x7f0302cc, 0x7f0302d7,
    0x7f0302d8, 0x7f0302dc, 0x7f0302f0, 0x7f03030d, 0x7f030398, 0x7f03041f, 0x7f030472, 0x7f030488,
    0x7f030489, 0x7f030569, 0x7f03056d, 0x7f0305fd, 0x7f03060b
  };
  /**
   * A single element, so 0 is the only valid index. The same id, 0x010100b3, is also the first
   * element of w2, s3 and H5.
   */
  public final static int[] b =
  {
    0x010100b3
  };
  /**
   * A single element. Its id, 0x0101013f, also sits at index 0 of D0, index 4 of z9 and index 11
   * of r2, so the position of an id depends on which array holds it.
   */
  public final static int[] c =
  {
    0x0101013f
  };
  /**
   * Empty array with length 0. A loop over it runs zero times, and reading any index throws
   * ArrayIndexOutOfBoundsException, so no index constant can be used with it.
   */
  public final static int[] d =
  {
  };
  /**
   * Six ids. All but 0x7f030172 also occur in a; 0x7f03008b is at index 0 in both arrays, but
   * 0x7f03056d is at index 4 here and index 26 in a.
   */
  public final static int[] e =
  {
    0x7f03008b, 0x7f030092, 0x7f030172, 0x7f0302c5, 0x7f03056d, 0x7f03060b
  };
  /**
   * Two ids, so only indices 0 and 1 are valid.
   */
  public final static int[] f =
  {
    0x7f03025a, 0x7f0302f8
  };
  /**
   * Eight ids: one with the 0x0101 prefix at index 0, then seven with the 0x7f03 prefix.
   */
  public final static int[] g =
  {
    0x010100f2, 0x7f0300d1, 0x7f0300d4, 0x7f03038d, 0x7f03038e, 0x7f03041a, 0x7f0304f6, 0x7f030509
  };
  /**
   * Six ids, all with the 0x0101 prefix. f7 holds exactly the same six values but is a separate
   * object, so h == f7 is false while Arrays.equals(h, f7) is true.
   */
  public final static int[] h =
  {
    0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
  };
  /**
   * Two ids. 0x01010199 sits at index 1 here but at index 0 in j and in g7.
   */
  public final static int[] i =
  {
    0x010100d0, 0x01010199
  };
  /**
   * Four ids with the 0x0101 prefix. The first one repeats the last element of i.
   */
  public final static int[] j =
  {
    0x01010199, 0x01010449, 0x0101044a, 0x0101044b
  };
  /**
   * Eight ids. 0x7f030238 is at index 3 here; the same id is at index 12 in a, index 1 in a0 and
   * A2, index 4 in E2 and index 0 in z2.
   */
  public final static int[] k =
  {
    0x010100d4, 0x0101048f, 0x01010540, 0x7f030238, 0x7f03025b, 0x7f030382, 0x7f030383, 0x7f03055e
  };
  /**
   * Four ids, indices 0 to 3.
   */
  public final static int[] t =
  {
    0x7f030555, 0x7f030556, 0x7f03055a, 0x7f03055b
  };
  /**
   * Three consecutive ids, 0x7f03037d through 0x7f03037f.
   */
  public final static int[] u =
  {
    0x7f03037d, 0x7f03037e, 0x7f03037f
  };
  /**
   * Empty, like d. Any indexed read throws, and its length is 0.
   */
  public final static int[] y =
  {
  };
  /**
   * Four ids: one with the 0x0101 prefix followed by three with the 0x7f03 prefix, the same layout
   * as A.
   */
  public final static int[] z =
  {
    0x01010119, 0x7f030549, 0x7f0305fa, 0x7f0305fb
  };
  /**
   * Four ids, with one 0x0101-prefixed id before three 0x7f03-prefixed ones.
   */
  public final static int[] A =
  {
    0x01010142, 0x7f0305f5, 0x7f0305f6, 0x7f0305f7
  };
  /**
   * Seven ids, all with the 0x0101 prefix. The first, 0x01010034, is also the first element of C,
   * F0, u9, W4 and z9.
   */
  public final static int[] B =
  {
    0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393
  };
  /**
   * Twenty-two ids, so indices run 0 to 21. The last four values (0x7f0302a8, 0x7f0302b2,
   * 0x7f0305a1, 0x7f0305d9) are also the last four of M7, at indices 18 to 21 here and 12 to 15
   * there.
   */
  public final static int[] C =
  {
    0x01010034, 0x7f030083, 0x7f030084, 0x7f030085, 0x7f030086, 0x7f030087, 0x7f030223, 0x7f030224,
    0x7f030225, 0x7f030226, 0x7f030228, 0x7f030229, 0x7f03022a, 0x7f03022b, 0x7f03023c, 0x7f030282,
    0x7f0302a8, 0x7f0302b2, 0x7f03032c, 0x7f030385, 0x7f0305a1, 0x7f0305d9
  };
  /**
   * The largest array: 127 ids in ascending order. Two ids with the 0x0101 prefix sit at indices 0
   * and 1, and 125 with the 0x7f03 prefix follow, so valid indices run 0 to 126. Even the largest
   * index constant in the class (70) falls inside this range.
   */
  public final static int[] D =
  {
    0x01010057, 0x010100ae, 0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a, 0x7f03001b,
    0x7f03001c, 0x7f03001d, 0x7f03001e, 0x7f03001f, 0x7f030020, 0x7f030021, 0x7f030022, 0x7f030024,
    0x7f030025, 0x7f030026, 0x7f030027, 0x7f030028, 0x7f030029, 0x7f03002a, 0x7f03002b, 0x7f03002c,
    0x7f03002d, 0x7f03002e, 0x7f03002f, 0x7f030030, 0x7f030031, 0x7f030032, 0x7f030033, 0x7f030034,
    0x7f030035, 0x7f030036, 0x7f03003b, 0x7f030067, 0x7f030068, 0x7f030069, 0x7f03006a, 0x7f030081,
    0x7f0300b5, 0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 0x7f0300cd, 0x7f0300d6, 0x7f0300d7,
    0x7f03012d, 0x7f030138, 0x7f03017f, 0x7f030180, 0x7f030181, 0x7f030183, 0x7f030184, 0x7f030185,
    0x7f030186, 0x7f030198, 0x7f03019a, 0x7f0301a5, 0x7f0301cf, 0x7f03020a, 0x7f03020f, 0x7f030210,
    0x7f030219, 0x7f03021e, 0x7f03022f, 0x7f030230, 0x7f030234, 0x7f030235, 0x7f030237, 0x7f0302d7,
    0x7f0302ea, 0x7f030389, 0x7f03038a, 0x7f03038b, 0x7f03038c, 0x7f03038f, 0x7f030390, 0x7f030391,
    0x7f030392, 0x7f030393, 0x7f030394, 0x7f030395, 0x7f030396, 0x7f030397, 0x7f030440, 0x7f030441,
    0x7f030442, 0x7f030471, 0x7f030473, 0x7f030490, 0x7f030492, 0x7f030493, 0x7f030494, 0x7f0304b5,
    0x7f0304bc, 0x7f0304be, 0x7f0304bf, 0x7f030527, 0x7f030528, 0x7f03057c, 0x7f0305b8, 0x7f0305ba,
    0x7f0305bb, 0x7f0305bc, 0x7f0305be, 0x7f0305bf, 0x7f0305c0, 0x7f0305c1, 0x7f0305cd, 0x7f0305ce,
    0x7f03060e, 0x7f03060f, 0x7f030611, 0x7f030612, 0x7f03065c, 0x7f03066d, 0x7f03066e, 0x7f03066f,
    0x7f030670, 0x7f030671, 0x7f030672, 0x7f030673, 0x7f030674, 0x7f030675, 0x7f030676
  };
  /**
   * Twelve ids, all with the 0x7f03 prefix.
   */
  public final static int[] E =
  {
    0x7f03008c, 0x7f030096, 0x7f030097, 0x7f030099, 0x7f03009a, 0x7f03009b, 0x7f0302d9, 0x7f0302da,
    0x7f0303cd, 0x7f030427, 0x7f030659, 0x7f03065a
  };
  /**
   * Nine ids, indices 0 to 8. The first has the 0x0101 prefix.
   */
  public final static int[] R =
  {
    0x01010139, 0x7f0302ca, 0x7f0302f1, 0x7f0303dd, 0x7f0304e8, 0x7f0304eb, 0x7f03061b, 0x7f03061e,
    0x7f030623
  };
  /**
   * Sixteen ids. 0x7f030094 is at index 0 and 0x7f030238 at index 1.
   */
  public final static int[] a0 =
  {
    0x7f030094, 0x7f030238, 0x7f03026c, 0x7f03026d, 0x7f03026e, 0x7f03026f, 0x7f030270, 0x7f030271,
    0x7f030272, 0x7f0302cd, 0x7f0303d7, 0x7f03041e, 0x7f030439, 0x7f03043b, 0x7f03043c, 0x7f03049e
  };
  /**
   * Two ids, one with each prefix.
   */
  public final static int[] b0 =
  {
    0x01010140, 0x7f030307
  };
  /**
   * Twenty-four ids: three with the 0x0101 prefix, then twenty-one with the 0x7f03 prefix. Indices
   * 14 through 20 hold the same seven values as k3 in the same order, so k3 index i matches index
   * i + 14 here; for example, 0x7f030439 is at k3 index 3 and at index 17 here.
   */
  public final static int[] e0 =
  {
    0x0101011f, 0x01010120, 0x01010440, 0x7f030094, 0x7f0300a5, 0x7f0300a6, 0x7f0300a7, 0x7f0300a8,
    0x7f0300a9, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae, 0x7f0302b9, 0x7f03039d, 0x7f03039e,
    0x7f03039f, 0x7f030439, 0x7f03043b, 0x7f03043c, 0x7f03043f, 0x7f0304c6, 0x7f0304ce, 0x7f0304e7
  };
  /**
   * A single id.
   */
  public final static int[] B0 =
  {
    0x7f030070
  };
  /**
   * Two ids.
   */
  public final static int[] C0 =
  {
    0x7f03048f, 0x7f0304e5
  };
  /**
   * Thirteen ids: 0x0101013f and 0x01010140 first, then eleven more. Five of them (0x7f0301c6,
   * 1c7, 1c9, 1ca, 1cc) also appear in P6's consecutive run from 0x7f0301c6 to 0x7f0301cc.
   */
  public final static int[] D0 =
  {
    0x0101013f, 0x01010140, 0x7f0300e5, 0x7f0300e6, 0x7f0300e7, 0x7f0300e9, 0x7f0300ea, 0x7f0300eb,
    0x7f0301c6, 0x7f0301c7, 0x7f0301c9, 0x7f0301ca, 0x7f0301cc
  };
  /**
   * Four ids, with the single 0x0101-prefixed id at index 0.
   */
  public final static int[] E0 =
  {
    0x01010108, 0x7f03012a, 0x7f03012b, 0x7f03012c
  };
  /**
   * Forty-two ids, indices 0 to 41. The first seven have the 0x0101 prefix, and 0x7f0304c6 with
   * 0x7f0304ce appear at indices 37 and 38.
   */
  public final static int[] F0 =
  {
    0x01010034, 0x01010095, 0x01010098, 0x010100ab, 0x0101011f, 0x0101014f, 0x010101e5, 0x7f030130,
    0x7f030131, 0x7f030135, 0x7f030136, 0x7f03013a, 0x7f03013b, 0x7f03013c, 0x7f03013e, 0x7f03013f,
    0x7f030140, 0x7f030141, 0x7f030142, 0x7f030143, 0x7f030144, 0x7f030149, 0x7f03014a, 0x7f03014b,
    0x7f03014d, 0x7f03016b, 0x7f03016c, 0x7f03016d, 0x7f03016e, 0x7f03016f, 0x7f030170, 0x7f030171,
    0x7f03024c, 0x7f0302cb, 0x7f0302dd, 0x7f0302e2, 0x7f0304a3, 0x7f0304c6, 0x7f0304ce, 0x7f0304f1,
    0x7f0305cf, 0x7f0305de
  };
  /**
   * Seven ids. Two of them, 0x7f0304c1 and 0x7f03050c, are also in Z3.
   */
  public final static int[] u1 =
  {
    0x7f03012f, 0x7f030145, 0x7f030146, 0x7f030147, 0x7f0304c1, 0x7f03050a, 0x7f03050c
  };
  /**
   * Three ids.
   */
  public final static int[] C1 =
  {
    0x7f0302f2, 0x7f0302f4, 0x7f0302f5
  };
  /**
   * Two ids.
   */
  public final static int[] G1 =
  {
    0x7f030167, 0x7f03016a
  };
  /**
   * Three ids. The middle one, 0x7f0303bc, is also u6's only element.
   */
  public final static int[] J1 =
  {
    0x7f030168, 0x7f0303bc, 0x7f0304c2
  };
  /**
   * Twenty-four ids, all with the 0x7f03 prefix, indices 0 to 23.
   */
  public final static int[] N1 =
  {
    0x7f030176, 0x7f030177, 0x7f030178, 0x7f0301cd, 0x7f03025d, 0x7f03025e, 0x7f03025f, 0x7f030260,
    0x7f030261, 0x7f030262, 0x7f030263, 0x7f030264, 0x7f03026b, 0x7f0302b4, 0x7f0303d1, 0x7f0304ab,
    0x7f0304ad, 0x7f03055f, 0x7f0305fd, 0x7f0305ff, 0x7f030600, 0x7f030607, 0x7f03060a, 0x7f03060d
  };
  /**
   * Two consecutive ids.
   */
  public final static int[] m2 =
  {
    0x7f030337, 0x7f030338
  };
  /**
   * Five ids: three with the 0x0101 prefix and two with the 0x7f03 prefix. The first, 0x010101a5,
   * is also at index 0 of i3 and index 2 of l5.
   */
  public final static int[] p2 =
  {
    0x010101a5, 0x0101031f, 0x01010647, 0x7f030071, 0x7f030326
  };
  /**
   * Four ids. The first two match the first two of y4.
   */
  public final static int[] q2 =
  {
    0x01010107, 0x7f0300ce, 0x7f0300d8, 0x7f0300d9
  };
  /**
   * One hundred twenty-four ids. The first twenty-seven have the 0x0101 prefix, so the first
   * 0x7f03-prefixed id, 0x7f030075, is at index 27. In u2 the same id is at index 29, because u2
   * has two extra 0x0101-prefixed ids (0x010101b5 and 0x010101b6) before it.
   */
  public final static int[] r2 =
  {
    0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9,
    0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x0101031f, 0x01010320, 0x01010321,
    0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328, 0x010103b5,
    0x010103b6, 0x010103fa, 0x01010440, 0x7f030075, 0x7f030076, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2,
    0x7f030128, 0x7f0301bb, 0x7f0301bc, 0x7f030222, 0x7f030294, 0x7f030295, 0x7f030296, 0x7f030297,
    0x7f030298, 0x7f030299, 0x7f03029a, 0x7f03029b, 0x7f03029c, 0x7f03029d, 0x7f03029e, 0x7f03029f,
    0x7f0302a0, 0x7f0302a2, 0x7f0302a3, 0x7f0302a4, 0x7f0302a5, 0x7f0302a6, 0x7f0302bc, 0x7f030339,
    0x7f03033a, 0x7f03033b, 0x7f03033c, 0x7f03033d, 0x7f03033e, 0x7f03033f, 0x7f030340, 0x7f030341,
    0x7f030342, 0x7f030343, 0x7f030344, 0x7f030345, 0x7f030346, 0x7f030347, 0x7f030348, 0x7f030349,
    0x7f03034a, 0x7f03034b, 0x7f03034c, 0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350, 0x7f030351,
    0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356, 0x7f030357, 0x7f030358, 0x7f030359,
    0x7f03035a, 0x7f03035b, 0x7f03035c, 0x7f03035d, 0x7f03035e, 0x7f03035f, 0x7f030360, 0x7f030361,
    0x7f030362, 0x7f030363, 0x7f030364, 0x7f030365, 0x7f030366, 0x7f030368, 0x7f030369, 0x7f03036d,
    0x7f03036e, 0x7f03036f, 0x7f030370, 0x7f030371, 0x7f030372, 0x7f030373, 0x7f030376, 0x7f030381,
    0x7f030414, 0x7f030415, 0x7f030448, 0x7f030460, 0x7f03046a, 0x7f03048a, 0x7f03048b, 0x7f03048c,
    0x7f030626, 0x7f030636, 0x7f030638, 0x7f030661
  };
  /**
   * One hundred fifteen ids, valid indices 0 to 114. The first twenty-five have the 0x0101 prefix,
   * so 0x7f0300a0 is at index 25 here, while it is at index 29 in r2 and 31 in u2. It shares the
   * long run from 0x7f030339 to 0x7f030376 with r2 and u2.
   */
  public final static int[] s2 =
  {
    0x010100c4, 0x010100d5, 0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9, 0x010100dc, 0x010100f4,
    0x010100f5, 0x010100f6, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x0101011f, 0x01010120,
    0x0101013f, 0x01010140, 0x010103b3, 0x010103b4, 0x010103b5, 0x010103b6, 0x01010440, 0x0101053b,
    0x0101053c, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2, 0x7f030128, 0x7f03015b, 0x7f03015c, 0x7f03015d,
    0x7f03015e, 0x7f03015f, 0x7f0301b8, 0x7f0301bb, 0x7f0301bc, 0x7f030294, 0x7f030295, 0x7f030296,
    0x7f030297, 0x7f030298, 0x7f030299, 0x7f03029a, 0x7f03029b, 0x7f03029c, 0x7f03029d, 0x7f03029e,
    0x7f03029f, 0x7f0302a0, 0x7f0302a2, 0x7f0302a3, 0x7f0302a4, 0x7f0302a5, 0x7f0302a6, 0x7f0302bc,
    0x7f030330, 0x7f030339, 0x7f03033a, 0x7f03033b, 0x7f03033c, 0x7f03033d, 0x7f03033e, 0x7f03033f,
    0x7f030340, 0x7f030341, 0x7f030342, 0x7f030343, 0x7f030344, 0x7f030345, 0x7f030346, 0x7f030347,
    0x7f030348, 0x7f030349, 0x7f03034a, 0x7f03034b, 0x7f03034c, 0x7f03034d, 0x7f03034e, 0x7f03034f,
    0x7f030350, 0x7f030351, 0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356, 0x7f030357,
    0x7f030358, 0x7f030359, 0x7f03035a, 0x7f03035b, 0x7f03035c, 0x7f03035d, 0x7f03035e, 0x7f03035f,
    0x7f030360, 0x7f030361, 0x7f030362, 0x7f030363, 0x7f030364, 0x7f030365, 0x7f030366, 0x7f030368,
    0x7f030369, 0x7f03036d, 0x7f03036e, 0x7f03036f, 0x7f030370, 0x7f030371, 0x7f030372, 0x7f030373,
    0x7f030376, 0x7f03037b, 0x7f030381
  };
  /**
   * Two ids.
   */
  public final static int[] t2 =
  {
    0x7f0301be, 0x7f030466
  };
  /**
   * One hundred twenty-two ids, close to r2. Compared with r2, it adds 0x010101b5, 0x010101b6,
   * 0x7f0301b7 and 0x7f030207 and lacks 0x7f03034b, 0x7f030362, 0x7f03048a, 0x7f03048b, 0x7f030626
   * and 0x7f030661. That gives 124 + 4 - 6 = 122, and it shifts the later positions relative to
   * r2.
   */
  public final static int[] u2 =
  {
    0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9,
    0x010100fa, 0x0101011f, 0x01010120, 0x0101013f, 0x01010140, 0x010101b5, 0x010101b6, 0x0101031f,
    0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
    0x01010328, 0x010103b5, 0x010103b6, 0x010103fa, 0x01010440, 0x7f030075, 0x7f030076, 0x7f0300a0,
    0x7f0300a1, 0x7f0300a2, 0x7f030128, 0x7f0301b7, 0x7f0301bb, 0x7f0301bc, 0x7f030207, 0x7f030222,
    0x7f030294, 0x7f030295, 0x7f030296, 0x7f030297, 0x7f030298, 0x7f030299, 0x7f03029a, 0x7f03029b,
    0x7f03029c, 0x7f03029d, 0x7f03029e, 0x7f03029f, 0x7f0302a0, 0x7f0302a2, 0x7f0302a3, 0x7f0302a4,
    0x7f0302a5, 0x7f0302a6, 0x7f0302bc, 0x7f030339, 0x7f03033a, 0x7f03033b, 0x7f03033c, 0x7f03033d,
    0x7f03033e, 0x7f03033f, 0x7f030340, 0x7f030341, 0x7f030342, 0x7f030343, 0x7f030344, 0x7f030345,
    0x7f030346, 0x7f030347, 0x7f030348, 0x7f030349, 0x7f03034a, 0x7f03034c, 0x7f03034d, 0x7f03034e,
    0x7f03034f, 0x7f030350, 0x7f030351, 0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356,
    0x7f030357, 0x7f030358, 0x7f030359, 0x7f03035a, 0x7f03035b, 0x7f03035c, 0x7f03035d, 0x7f03035e,
    0x7f03035f, 0x7f030360, 0x7f030361, 0x7f030363, 0x7f030364, 0x7f030365, 0x7f030366, 0x7f030368,
    0x7f030369, 0x7f03036d, 0x7f03036e, 0x7f03036f, 0x7f030370, 0x7f030371, 0x7f030372, 0x7f030373,
    0x7f030376, 0x7f030381, 0x7f030414, 0x7f030415, 0x7f030448, 0x7f030460, 0x7f03046a, 0x7f03048c,
    0x7f030636, 0x7f030638
  };
  /**
   * Two ids.
   */
  public final static int[] v2 =
  {
    0x7f030325, 0x7f03055d
  };
  /**
   * Seven ids. 0x010100b3 is at index 0, as it is in b, s3 and H5.
   */
  public final static int[] w2 =
  {
    0x010100b3, 0x7f030334, 0x7f030335, 0x7f030336, 0x7f030367, 0x7f030374, 0x7f030375
  };
  /**
   * Eleven ids, indices 0 to 10.
   */
  public final static int[] x2 =
  {
    0x7f03007f, 0x7f0301e9, 0x7f0301ea, 0x7f0301eb, 0x7f0301ec, 0x7f0301ed, 0x7f0301ee, 0x7f0301f0,
    0x7f0301f1, 0x7f0301f2, 0x7f0303d9
  };
  /**
   * Eight ids, all with the 0x7f03 prefix.
   */
  public final static int[] y2 =
  {
    0x7f03007d, 0x7f03007e, 0x7f03009c, 0x7f03017e, 0x7f030227, 0x7f0302b8, 0x7f030526, 0x7f0305e6
  };
  /**
   * A single id, 0x7f030238, which is also in a, k, a0, A2, E2, E3, H5, r5 and S6 at varying
   * positions.
   */
  public final static int[] z2 =
  {
    0x7f030238
  };
  /**
   * Six ids, with 0x7f030238 at index 1.
   */
  public final static int[] A2 =
  {
    0x7f030175, 0x7f030238, 0x7f030265, 0x7f0302cb, 0x7f0304f1, 0x7f030503
  };
  /**
   * Two consecutive ids. U2 holds only the first of them.
   */
  public final static int[] B2 =
  {
    0x7f0300a3, 0x7f0300a4
  };
  /**
   * Seventeen ids, indices 0 to 16. 0x7f030238 is at index 4.
   */
  public final static int[] E2 =
  {
    0x0101000e, 0x7f030094, 0x7f030095, 0x7f0300b3, 0x7f030238, 0x7f03024c, 0x7f030273, 0x7f030274,
    0x7f0302cb, 0x7f0302db, 0x7f0303cf, 0x7f030484, 0x7f0304a3, 0x7f0304c6, 0x7f0304ce, 0x7f0304f1,
    0x7f030652
  };
  /**
   * A single id, equal to B2's index-0 value.
   */
  public final static int[] U2 =
  {
    0x7f0300a3
  };
  /**
   * Two ids.
   */
  public final static int[] W2 =
  {
    0x7f030318, 0x7f030386
  };
  /**
   * Seven consecutive ids, 0x7f0302a9 through 0x7f0302af, so index i holds 0x7f0302a9 + i.
   */
  public final static int[] Z2 =
  {
    0x7f0302a9, 0x7f0302aa, 0x7f0302ab, 0x7f0302ac, 0x7f0302ad, 0x7f0302ae, 0x7f0302af
  };
  /**
   * Ten ids: five with the 0x0101 prefix, then five with the 0x7f03 prefix.
   */
  public final static int[] a3 =
  {
    0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0302a7, 0x7f0302b1, 0x7f0302b2,
    0x7f0302b3, 0x7f03063d
  };
  /**
   * Three ids.
   */
  public final static int[] b3 =
  {
    0x01010109, 0x01010200, 0x7f0302b5
  };
  /**
   * Three ids with the 0x0101 prefix. g3 is this array without the middle element, so 0x010100d1
   * is at index 2 here but at index 1 in g3.
   */
  public final static int[] f3 =
  {
    0x01010003, 0x010100d0, 0x010100d1
  };
  /**
   * Two ids, the first and last of f3.
   */
  public final static int[] g3 =
  {
    0x01010003, 0x010100d1
  };
  /**
   * Twelve ids, all with the 0x0101 prefix.
   */
  public final static int[] h3 =
  {
    0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
    0x01010510, 0x01010511, 0x01010512, 0x01010513
  };
  /**
   * Two ids with the 0x0101 prefix.
   */
  public final static int[] i3 =
  {
    0x010101a5, 0x01010514
  };
  /**
   * Fourteen ids, all with the 0x7f03 prefix.
   */
  public final static int[] j3 =
  {
    0x7f030073, 0x7f0300b0, 0x7f0300c7, 0x7f0301ce, 0x7f0301e6, 0x7f0302eb, 0x7f0302ec, 0x7f0302ed,
    0x7f0302ee, 0x7f030437, 0x7f0304a5, 0x7f0304a6, 0x7f0304a8, 0x7f030663
  };
  /**
   * Seven ids, the same run found at indices 14 to 20 of e0.
   */
  public final static int[] k3 =
  {
    0x7f03039d, 0x7f03039e, 0x7f03039f, 0x7f030439, 0x7f03043b, 0x7f03043c, 0x7f03043f
  };
  /**
   * Nineteen ids: twelve with the 0x0101 prefix, then seven with the 0x7f03 prefix.
   */
  public final static int[] l3 =
  {
    0x0101031f, 0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326,
    0x01010327, 0x01010328, 0x010103fa, 0x01010440, 0x7f0301e8, 0x7f0302b7, 0x7f030414, 0x7f030416,
    0x7f030626, 0x7f030636, 0x7f030638
  };
  /**
   * Twenty-one ids. The first sixteen equal o3's first sixteen, but the tail differs: this array
   * ends with 0x7f030667 to 0x7f03066b, while o3 ends with 0x7f030666 to 0x7f03066a. So 0x7f030667
   * is at index 16 here and index 17 there.
   */
  public final static int[] m3 =
  {
    0x0101031f, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328,
    0x010103fa, 0x01010440, 0x7f0301e8, 0x7f0302b7, 0x7f030414, 0x7f030416, 0x7f030636, 0x7f030638,
    0x7f030667, 0x7f030668, 0x7f030669, 0x7f03066a, 0x7f03066b
  };
  /**
   * Twelve ids, all with the 0x7f03 prefix.
   */
  public final static int[] n3 =
  {
    0x7f0301e8, 0x7f030222, 0x7f0302b7, 0x7f030323, 0x7f030416, 0x7f030448, 0x7f03044a, 0x7f03044b,
    0x7f03044c, 0x7f03044d, 0x7f03050d, 0x7f030636
  };
  /**
   * Twenty-one ids, the same length as m3. It shares m3's first sixteen ids, and its tail starts
   * one id lower.
   */
  public final static int[] o3 =
  {
    0x0101031f, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327, 0x01010328,
    0x010103fa, 0x01010440, 0x7f0301e8, 0x7f0302b7, 0x7f030414, 0x7f030416, 0x7f030636, 0x7f030638,
    0x7f030666, 0x7f030667, 0x7f030668, 0x7f030669, 0x7f03066a
  };
  /**
   * Thirteen ids, indices 0 to 12.
   */
  public final static int[] p3 =
  {
    0x7f0302b7, 0x7f030416, 0x7f030417, 0x7f030418, 0x7f030429, 0x7f03042b, 0x7f03042c, 0x7f03063a,
    0x7f03063b, 0x7f03063c, 0x7f03065e, 0x7f03065f, 0x7f030660
  };
  /**
   * Seventy-six ids: nine with the 0x0101 prefix, then sixty-seven with the 0x7f03 prefix. Valid
   * indices run 0 to 75, so every index constant in the class fits here.
   */
  public final static int[] q3 =
  {
    0x010100c4, 0x010100f4, 0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x010103b5,
    0x010103b6, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2, 0x7f030128, 0x7f0301bb, 0x7f0301bc, 0x7f0302bc,
    0x7f030339, 0x7f03033a, 0x7f03033b, 0x7f03033c, 0x7f03033d, 0x7f03033e, 0x7f03033f, 0x7f030340,
    0x7f030341, 0x7f030342, 0x7f030343, 0x7f030344, 0x7f030345, 0x7f030346, 0x7f030347, 0x7f030348,
    0x7f030349, 0x7f03034a, 0x7f03034b, 0x7f03034c, 0x7f03034d, 0x7f03034e, 0x7f03034f, 0x7f030350,
    0x7f030351, 0x7f030352, 0x7f030353, 0x7f030354, 0x7f030355, 0x7f030356, 0x7f030357, 0x7f030358,
    0x7f030359, 0x7f03035a, 0x7f03035c, 0x7f03035d, 0x7f03035e, 0x7f03035f, 0x7f030360, 0x7f030361,
    0x7f030362, 0x7f030363, 0x7f030364, 0x7f030365, 0x7f030366, 0x7f030368, 0x7f030369, 0x7f03036d,
    0x7f03036e, 0x7f03036f, 0x7f030370, 0x7f030371, 0x7f030372, 0x7f030373, 0x7f030376, 0x7f030381,
    0x7f0303ce, 0x7f0303d4, 0x7f0303dc, 0x7f0303e0
  };
  /**
   * Nine ids: five with the 0x0101 prefix, then four with the 0x7f03 prefix.
   */
  public final static int[] r3 =
  {
    0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f030214, 0x7f03021c, 0x7f0303d5,
    0x7f0304ef
  };
  /**
   * Four ids, all with the 0x0101 prefix.
   */
  public final static int[] s3 =
  {
    0x010100b3, 0x010100f4, 0x010100f5, 0x01010181
  };
  /**
   * Two ids.
   */
  public final static int[] t3 =
  {
    0x7f0302ef, 0x7f0302f3
  };
  /**
   * Two consecutive ids with the 0x0101 prefix.
   */
  public final static int[] u3 =
  {
    0x010102ac, 0x010102ad
  };
  /**
   * Four consecutive ids, 0x7f03008d through 0x7f030090.
   */
  public final static int[] v3 =
  {
    0x7f03008d, 0x7f03008e, 0x7f03008f, 0x7f030090
  };
  /**
   * Six consecutive ids, 0x7f0303a0 through 0x7f0303a5.
   */
  public final static int[] w3 =
  {
    0x7f0303a0, 0x7f0303a1, 0x7f0303a2, 0x7f0303a3, 0x7f0303a4, 0x7f0303a5
  };
  /**
   * Six ids: two with the 0x0101 prefix, then four consecutive ones from 0x7f030505.
   */
  public final static int[] x3 =
  {
    0x01010220, 0x0101048c, 0x7f030505, 0x7f030506, 0x7f030507, 0x7f030508
  };
  /**
   * Twenty-two ids. Indices 1 to 4 hold 0x010101b7 through 0x010101ba, the same values that fill
   * m4's indices 0 to 3.
   */
  public final static int[] E3 =
  {
    0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x010101e5, 0x7f030094, 0x7f030095,
    0x7f0301d7, 0x7f030238, 0x7f0302dc, 0x7f0302de, 0x7f0302df, 0x7f0302e0, 0x7f0302e3, 0x7f0302e4,
    0x7f0304a3, 0x7f0304c6, 0x7f0304ce, 0x7f030561, 0x7f030562, 0x7f03060c
  };
  /**
   * Three ids.
   */
  public final static int[] Z3 =
  {
    0x7f03012e, 0x7f0304c1, 0x7f03050c
  };
  /**
   * Ten ids, indices 0 to 9.
   */
  public final static int[] d4 =
  {
    0x0101020d, 0x7f0301f7, 0x7f0301f8, 0x7f0301f9, 0x7f0301fa, 0x7f030425, 0x7f030491, 0x7f03067b,
    0x7f03067c, 0x7f03067d
  };
  /**
   * Ten ids. The four 0x0101-prefixed ids come first, then six with the 0x7f03 prefix.
   */
  public final static int[] m4 =
  {
    0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba, 0x7f030305, 0x7f030311, 0x7f030312, 0x7f030319,
    0x7f03031a, 0x7f03031e
  };
  /**
   * Thirteen ids. The single 0x0101-prefixed id is at index 0.
   */
  public final static int[] x4 =
  {
    0x010101e5, 0x7f0300e8, 0x7f030130, 0x7f030132, 0x7f030133, 0x7f030134, 0x7f030135, 0x7f0304a3,
    0x7f0304c6, 0x7f0304ce, 0x7f030557, 0x7f030561, 0x7f030562
  };
  /**
   * Eleven ids. The last, 0x7f030653, is at index 10 here, index 1 in L4 and index 0 in j7.
   */
  public final static int[] y4 =
  {
    0x01010107, 0x7f0300ce, 0x7f0300d0, 0x7f0300d2, 0x7f0300d3, 0x7f0300d8, 0x7f030127, 0x7f030137,
    0x7f030250, 0x7f030256, 0x7f030653
  };
  /**
   * Two consecutive ids.
   */
  public final static int[] J4 =
  {
    0x7f030558, 0x7f030559
  };
  /**
   * Five ids.
   */
  public final static int[] K4 =
  {
    0x7f030215, 0x7f03021a, 0x7f03021b, 0x7f03021d, 0x7f03032d
  };
  /**
   * Two ids, both also found in y4.
   */
  public final static int[] L4 =
  {
    0x7f0300d8, 0x7f030653
  };
  /**
   * Two ids. The same pair appears next to each other in several larger arrays, for example at
   * indices 21 and 22 of e0.
   */
  public final static int[] O4 =
  {
    0x7f0304c6, 0x7f0304ce
  };
  /**
   * Six ids in two runs of three consecutive values.
   */
  public final static int[] R4 =
  {
    0x7f0305e9, 0x7f0305ea, 0x7f0305eb, 0x7f03061f, 0x7f030620, 0x7f030621
  };
  /**
   * Three ids. It differs from W4 only at index 0.
   */
  public final static int[] S4 =
  {
    0x010104b6, 0x0101057f, 0x7f030385
  };
  /**
   * Three ids, with 0x01010034 at index 0, like B, C, F0, u9 and z9.
   */
  public final static int[] W4 =
  {
    0x01010034, 0x0101057f, 0x7f030385
  };
  /**
   * Two ids.
   */
  public final static int[] a5 =
  {
    0x7f030169, 0x7f030324
  };
  /**
   * Five ids.
   */
  public final static int[] b5 =
  {
    0x7f030399, 0x7f03039b, 0x7f03041e, 0x7f03056a, 0x7f0305fe
  };
  /**
   * Six ids, all with the 0x0101 prefix.
   */
  public final static int[] c5 =
  {
    0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0
  };
  /**
   * Twenty-three ids, indices 0 to 22: thirteen with the 0x0101 prefix, then ten with the 0x7f03
   * prefix.
   */
  public final static int[] d5 =
  {
    0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1,
    0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f030023, 0x7f030037, 0x7f030039,
    0x7f030072, 0x7f0301bf, 0x7f0302e3, 0x7f0302e4, 0x7f030428, 0x7f0304e9, 0x7f030614
  };
  /**
   * Nine ids: seven with the 0x0101 prefix, then two with the 0x7f03 prefix.
   */
  public final static int[] e5 =
  {
    0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f030483,
    0x7f030563
  };
  /**
   * Six consecutive ids, 0x7f0303e1 through 0x7f0303e6.
   */
  public final static int[] f5 =
  {
    0x7f0303e1, 0x7f0303e2, 0x7f0303e3, 0x7f0303e4, 0x7f0303e5, 0x7f0303e6
  };
  /**
   * Ten ids, all with the 0x7f03 prefix.
   */
  public final static int[] g5 =
  {
    0x7f030075, 0x7f030076, 0x7f030222, 0x7f030413, 0x7f030415, 0x7f030448, 0x7f03048a, 0x7f03048b,
    0x7f03048c, 0x7f030636
  };
  /**
   * Two ids.
   */
  public final static int[] h5 =
  {
    0x7f03042a, 0x7f03042d
  };
  /**
   * Six ids.
   */
  public final static int[] i5 =
  {
    0x7f03007a, 0x7f0301e7, 0x7f030330, 0x7f0303ec, 0x7f030414, 0x7f0304f2
  };
  /**
   * Two ids.
   */
  public final static int[] j5 =
  {
    0x7f0301fb, 0x7f030331
  };
  /**
   * Three consecutive ids.
   */
  public final static int[] k5 =
  {
    0x7f03059e, 0x7f03059f, 0x7f0305a0
  };
  /**
   * Five ids. 0x010101a5 is at index 2 here and index 0 in p2 and i3.
   */
  public final static int[] l5 =
  {
    0x01010155, 0x01010159, 0x010101a5, 0x7f03039c, 0x7f0304c6
  };
  /**
   * Fourteen ids, with 0x7f030094 and 0x7f030238 at indices 0 and 1, as in a0.
   */
  public final static int[] r5 =
  {
    0x7f030094, 0x7f030238, 0x7f030303, 0x7f030304, 0x7f030309, 0x7f03030a, 0x7f03030e, 0x7f03030f,
    0x7f030310, 0x7f03031c, 0x7f03031d, 0x7f03031e, 0x7f03032b, 0x7f0303d6
  };
  /**
   * Five ids.
   */
  public final static int[] G5 =
  {
    0x7f0302c3, 0x7f03030c, 0x7f0303d8, 0x7f030439, 0x7f03043f
  };
  /**
   * Thirty-five ids, indices 0 to 34. Four have the 0x0101 prefix and thirty-one the 0x7f03
   * prefix.
   */
  public final static int[] H5 =
  {
    0x010100b3, 0x010100d4, 0x010100dd, 0x0101011f, 0x7f0300b7, 0x7f03021a, 0x7f03021b, 0x7f03022d,
    0x7f030238, 0x7f0302c3, 0x7f030304, 0x7f030306, 0x7f030308, 0x7f030309, 0x7f03030a, 0x7f03030b,
    0x7f030310, 0x7f030311, 0x7f030312, 0x7f030313, 0x7f030314, 0x7f030315, 0x7f030316, 0x7f030317,
    0x7f03031b, 0x7f03031e, 0x7f03031f, 0x7f0303d6, 0x7f0304c6, 0x7f0304ce, 0x7f030564, 0x7f030565,
    0x7f030566, 0x7f030567, 0x7f030615
  };
  /**
   * Two ids.
   */
  public final static int[] p6 =
  {
    0x7f030166, 0x7f03059c
  };
  /**
   * Nineteen ids, all with the 0x7f03 prefix.
   */
  public final static int[] q6 =
  {
    0x7f030080, 0x7f03021f, 0x7f030220, 0x7f030221, 0x7f030384, 0x7f0303ca, 0x7f0303d3, 0x7f030419,
    0x7f030423, 0x7f03042f, 0x7f0304a4, 0x7f030544, 0x7f030545, 0x7f030546, 0x7f030547, 0x7f030548,
    0x7f030616, 0x7f030617, 0x7f030618
  };
  /**
   * Three ids.
   */
  public final static int[] r6 =
  {
    0x01010176, 0x010102c9, 0x7f030436
  };
  /**
   * A single id.
   */
  public final static int[] s6 =
  {
    0x7f030554
  };
  /**
   * Five ids: two with the 0x0101 prefix, then three with the 0x7f03 prefix.
   */
  public final static int[] t6 =
  {
    0x010100dc, 0x0101031f, 0x7f03035b, 0x7f030414, 0x7f030661
  };
  /**
   * A single id, also at index 1 of J1.
   */
  public final static int[] u6 =
  {
    0x7f0303bc
  };
  /**
   * Two ids.
   */
  public final static int[] w6 =
  {
    0x7f0303de, 0x7f030658
  };
  /**
   * Two ids.
   */
  public final static int[] x6 =
  {
    0x7f030438, 0x7f03043e
  };
  /**
   * Twelve ids: three with the 0x0101 prefix, then nine with the 0x7f03 prefix.
   */
  public final static int[] y6 =
  {
    0x010100c4, 0x010100eb, 0x010100f1, 0x7f030275, 0x7f030276, 0x7f030277, 0x7f030278, 0x7f030279,
    0x7f030332, 0x7f0304a2, 0x7f030525, 0x7f03054a
  };
  /**
   * A single id.
   */
  public final static int[] z6 =
  {
    0x7f0302fc
  };
  /**
   * A single id.
   */
  public final static int[] B6 =
  {
    0x7f0300aa
  };
  /**
   * Seventeen ids, indices 0 to 16.
   */
  public final static int[] D6 =
  {
    0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f03016b, 0x7f0301b6, 0x7f0301fd, 0x7f0302ba,
    0x7f0302e5, 0x7f03032f, 0x7f03048d, 0x7f03048e, 0x7f0304b3, 0x7f0304b4, 0x7f030568, 0x7f030573,
    0x7f030662
  };
  /**
   * Ten ids, nearly consecutive from 0x7f0301d2; 0x7f0301d7 is absent, so values after index 4 are
   * one higher than a plain run would give.
   */
  public final static int[] E6 =
  {
    0x7f0301d2, 0x7f0301d3, 0x7f0301d4, 0x7f0301d5, 0x7f0301d6, 0x7f0301d8, 0x7f0301d9, 0x7f0301da,
    0x7f0301db, 0x7f0301dc
  };
  /**
   * Eleven ids. Indices 0 to 6 form the full run 0x7f0301c6 through 0x7f0301cc.
   */
  public final static int[] P6 =
  {
    0x7f0301c6, 0x7f0301c7, 0x7f0301c8, 0x7f0301c9, 0x7f0301ca, 0x7f0301cb, 0x7f0301cc, 0x7f0304c6,
    0x7f0304ce, 0x7f030561, 0x7f030562
  };
  /**
   * Twenty-three ids: five with the 0x0101 prefix, then eighteen with the 0x7f03 prefix.
   */
  public final static int[] Q6 =
  {
    0x0101000e, 0x01010024, 0x01010146, 0x010102de, 0x010102df, 0x7f0302bd, 0x7f0302be, 0x7f030328,
    0x7f03032a, 0x7f0303df, 0x7f0305e7, 0x7f0305e8, 0x7f0305ec, 0x7f0305ed, 0x7f0305ee, 0x7f0305f2,
    0x7f0305f3, 0x7f0305f4, 0x7f0305f8, 0x7f03061b, 0x7f03061c, 0x7f03061d, 0x7f030622
  };
  /**
   * Three consecutive ids.
   */
  public final static int[] R6 =
  {
    0x7f030522, 0x7f030523, 0x7f030524
  };
  /**
   * Ten ids, with one 0x0101-prefixed id at index 0.
   */
  public final static int[] S6 =
  {
    0x0101011f, 0x7f030038, 0x7f030077, 0x7f030091, 0x7f030094, 0x7f030095, 0x7f030238, 0x7f0303cb,
    0x7f0304c6, 0x7f0304ce
  };
  /**
   * Five ids.
   */
  public final static int[] d7 =
  {
    0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f030472
  };
  /**
   * Two ids.
   */
  public final static int[] e7 =
  {
    0x010100d0, 0x7f0301bd
  };
  /**
   * The same six values as h, held in a separate array object.
   */
  public final static int[] f7 =
  {
    0x0101011c, 0x01010194, 0x01010195, 0x01010196, 0x0101030c, 0x0101030d
  };
  /**
   * A single id, also found in i and j.
   */
  public final static int[] g7 =
  {
    0x01010199
  };
  /**
   * A single id.
   */
  public final static int[] h7 =
  {
    0x7f0301fe
  };
  /**
   * Fourteen ids, indices 0 to 13.
   */
  public final static int[] i7 =
  {
    0x01010124, 0x01010125, 0x01010142, 0x7f0304f5, 0x7f030543, 0x7f030578, 0x7f030579, 0x7f03057d,
    0x7f0305ef, 0x7f0305f0, 0x7f0305f1, 0x7f03061a, 0x7f030624, 0x7f030625
  };
  /**
   * A single id, 0x7f030653.
   */
  public final static int[] j7 =
  {
    0x7f030653
  };
  /**
   * Three ids, all with the 0x0101 prefix.
   */
  public final static int[] k7 =
  {
    0x01010002, 0x010100f2, 0x0101014f
  };
  /**
   * Twenty-six ids from 0x7f030580 to 0x7f03059b. Values 0x7f030596 and 0x7f030598 are absent, so
   * the run is not fully consecutive.
   */
  public final static int[] l7 =
  {
    0x7f030580, 0x7f030581, 0x7f030582, 0x7f030583, 0x7f030584, 0x7f030585, 0x7f030586, 0x7f030587,
    0x7f030588, 0x7f030589, 0x7f03058a, 0x7f03058b, 0x7f03058c, 0x7f03058d, 0x7f03058e, 0x7f03058f,
    0x7f030590, 0x7f030591, 0x7f030592, 0x7f030593, 0x7f030594, 0x7f030595, 0x7f030597, 0x7f030599,
    0x7f03059a, 0x7f03059b
  };
  /**
   * Sixteen ids: twelve with the 0x0101 prefix, then the same four 0x7f03-prefixed ids that end C.
   */
  public final static int[] M7 =
  {
    0x01010095, 0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
    0x01010163, 0x01010164, 0x010103ac, 0x01010585, 0x7f0302a8, 0x7f0302b2, 0x7f0305a1, 0x7f0305d9
  };
  /**
   * A single id.
   */
  public final static int[] a8 =
  {
    0x7f0305d4
  };
  /**
   * Seventy-one ids, so 70 is the last valid index. That value equals t9, the largest index
   * constant in the class.
   */
  public final static int[] c8 =
  {
    0x0101000e, 0x0101009a, 0x0101011f, 0x0101013f, 0x01010150, 0x01010157, 0x0101015a, 0x7f0300bc,
    0x7f0300bd, 0x7f0300be, 0x7f0300bf, 0x7f0300c0, 0x7f0300c1, 0x7f0300c2, 0x7f0300c3, 0x7f0300c4,
    0x7f0300c5, 0x7f0300c6, 0x7f0301de, 0x7f0301e0, 0x7f0301e2, 0x7f0301e3, 0x7f0301e4, 0x7f0301e5,
    0x7f030242, 0x7f030243, 0x7f030244, 0x7f030245, 0x7f030246, 0x7f030247, 0x7f030248, 0x7f030249,
    0x7f030251, 0x7f030252, 0x7f030253, 0x7f030254, 0x7f030255, 0x7f030257, 0x7f030258, 0x7f03025c,
    0x7f0302c6, 0x7f0302c7, 0x7f0302c8, 0x7f0302c9, 0x7f0302d2, 0x7f0302d4, 0x7f0302d5, 0x7f0302d6,
    0x7f030443, 0x7f030444, 0x7f030445, 0x7f030446, 0x7f030447, 0x7f030462, 0x7f030463, 0x7f030464,
    0x7f030480, 0x7f030481, 0x7f030482, 0x7f0304c6, 0x7f0304ce, 0x7f03054d, 0x7f03054e, 0x7f03054f,
    0x7f030550, 0x7f030551, 0x7f030552, 0x7f030553, 0x7f030570, 0x7f030571, 0x7f030572
  };
  /**
   * Three ids, with 0x01010034 first.
   */
  public final static int[] u9 =
  {
    0x01010034, 0x7f03024a, 0x7f03024b
  };
  /**
   * Thirty ids, indices 0 to 29. Its 0x7f0301c0 to 0x7f0301c5 run also appears in a.
   */
  public final static int[] y9 =
  {
    0x010100af, 0x01010140, 0x7f0300cf, 0x7f030173, 0x7f030174, 0x7f0301c0, 0x7f0301c1, 0x7f0301c2,
    0x7f0301c3, 0x7f0301c4, 0x7f0301c5, 0x7f030398, 0x7f03039a, 0x7f0303cc, 0x7f0303d6, 0x7f03041c,
    0x7f03041d, 0x7f030472, 0x7f030569, 0x7f03056b, 0x7f03056c, 0x7f0305fd, 0x7f030601, 0x7f030602,
    0x7f030603, 0x7f030604, 0x7f030605, 0x7f030606, 0x7f030608, 0x7f030609
  };
  /**
   * Eight ids: seven with the 0x0101 prefix, then 0x7f030094.
   */
  public final static int[] z9 =
  {
    0x01010034, 0x01010098, 0x010100d5, 0x010100f6, 0x0101013f, 0x01010140, 0x0101014f, 0x7f030094
  };
  /**
   * Twelve ids: the eleven 0x0101-prefixed ids 0x01010320 to 0x01010328, 0x010103fa and
   * 0x01010440, then 0x7f030626.
   */
  public final static int[] A9 =
  {
    0x01010320, 0x01010321, 0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
    0x01010328, 0x010103fa, 0x01010440, 0x7f030626
  };
  /**
   * Eleven ids, indices 0 to 10.
   */
  public final static int[] B9 =
  {
    0x010100d0, 0x7f030088, 0x7f0301b9, 0x7f0301ba, 0x7f030232, 0x7f030331, 0x7f030411, 0x7f030448,
    0x7f03054b, 0x7f030635, 0x7f030637
  };
  /**
   * Five ids. The first is also the last element of e7.
   */
  public final static int[] C9 =
  {
    0x7f0301bd, 0x7f03049a, 0x7f03049b, 0x7f03049c, 0x7f03049d
  };
  /**
   * Five ids.
   */
  public final static int[] D9 =
  {
    0x01010000, 0x010100da, 0x7f03043a, 0x7f03043d, 0x7f0305e5
  };
  /**
   * Three ids.
   */
  public final static int[] E9 =
  {
    0x010100d4, 0x7f030094, 0x7f030095
  };
  /**
   * A single id.
   */
  public final static int[] F9 =
  {
    0x010100c4
  };
  /**
   * Three ids, all with the 0x0101 prefix.
   */
  public final static int[] G9 =
  {
    0x010100d0, 0x010100f2, 0x010100f3
  };
  /**
   * The index constants start here. Each is a compile-time constant that javac copies into any
   * class that reads it, so changing a value takes effect only after those classes are recompiled.
   * A constant is usable only with an array longer than its value: 21 fits the 29-element a, but
   * it would throw on the 6-element e.
   */
  public static final int A0 = 21;
  public static final int A1 = 5;
  public static final int A3 = 2;
  public static final int A4 = 1;
  public static final int A5 = 8;
  public static final int A6 = 0;
  public static final int A7 = 14;
  public static final int A8 = 23;
  public static final int B1 = 6;
  public static final int B3 = 3;
  public static final int B4 = 2;
  public static final int B5 = 9;
  public static final int B7 = 15;
  public static final int B8 = 24;
  public static final int C2 = 0;
  public static final int C3 = 4;
  public static final int C4 = 3;
  public static final int C5 = 10;
  public static final int C6 = 0;
  public static final int C7 = 16;
  public static final int C8 = 25;
  public static final int D1 = 0;
  public static final int D2 = 1;
  public static final int D3 = 5;
  public static final int D4 = 4;
  public static final int D5 = 11;
  public static final int D7 = 17;
  public static final int D8 = 26;
  public static final int E1 = 1;
  public static final int E4 = 6;
  public static final int E5 = 12;
  public static final int E7 = 18;
  public static final int E8 = 27;
  /**
   * Many constants share a value; F, C2, C6, D1, F2, F3 and several others are all 0. So the value
   * alone does not identify which array a constant is meant for.
   */
  public static final int F = 0;
  public static final int F1 = 2;
  public static final int F2 = 0;
  public static final int F3 = 0;
  public static final int F4 = 7;
  public static final int F5 = 13;
  public static final int F6 = 0;
  public static final int F7 = 19;
  public static final int F8 = 28;
  public static final int G = 1;
  public static final int G0 = 0;
  public static final int G2 = 1;
  public static final int G3 = 1;
  public static final int G4 = 8;
  public static final int G6 = 1;
  public static final int G7 = 20;
  public static final int G8 = 29;
  public static final int H = 2;
  public static final int H0 = 1;
  public static final int H1 = 0;
  public static final int H2 = 2;
  public static final int H3 = 2;
  public static final int H4 = 9;
  public static final int H6 = 2;
  public static final int H7 = 21;
  public static final int H8 = 30;
  public static final int I = 3;
  public static final int I0 = 3;
  public static final int I1 = 1;
  public static final int I2 = 3;
  public static final int I3 = 3;
  public static final int I4 = 10;
  public static final int I5 = 0;
  public static final int I6 = 3;
  public static final int I7 = 22;
  public static final int I8 = 31;
  public static final int J = 4;
  public static final int J0 = 4;
  public static final int J2 = 4;
  public static final int J3 = 4;
  public static final int J5 = 1;
  public static final int J6 = 4;
  public static final int J7 = 23;
  public static final int J8 = 32;
  public static final int K = 5;
  public static final int K0 = 5;
  public static final int K1 = 0;
  public static final int K2 = 5;
  public static final int K3 = 5;
  public static final int K5 = 2;
  public static final int K6 = 5;
  public static final int K7 = 24;
  public static final int K8 = 33;
  public static final int L = 6;
  public static final int L0 = 6;
  public static final int L1 = 1;
  public static final int L2 = 6;
  public static final int L3 = 6;
  public static final int L5 = 3;
  public static final int L6 = 6;
  public static final int L7 = 25;
  public static final int L8 = 34;
  public static final int M = 7;
  public static final int M0 = 7;
  public static final int M1 = 2;
  public static final int M2 = 7;
  public static final int M3 = 7;
  public static final int M4 = 0;
  public static final int M5 = 4;
  public static final int M6 = 7;
  public static final int M8 = 35;
  public static final int N = 8;
  public static final int N0 = 8;
  public static final int N2 = 8;
  public static final int N3 = 8;
  public static final int N4 = 1;
  public static final int N5 = 5;
  public static final int N6 = 8;
  public static final int N7 = 0;
  public static final int N8 = 36;
  public static final int O = 9;
  public static final int O0 = 9;
  public static final int O1 = 0;
  public static final int O2 = 9;
  public static final int O3 = 9;
  public static final int O5 = 6;
  public static final int O6 = 9;
  public static final int O7 = 1;
  public static final int O8 = 37;
  public static final int P = 10;
  public static final int P0 = 10;
  public static final int P1 = 1;
  public static final int P2 = 10;
  public static final int P3 = 10;
  public static final int P4 = 0;
  public static final int P5 = 7;
  public static final int P7 = 2;
  public static final int P8 = 38;
  public static final int Q = 11;
  public static final int Q0 = 11;
  public static final int Q1 = 2;
  public static final int Q2 = 11;
  public static final int Q3 = 11;
  public static final int Q4 = 1;
  public static final int Q5 = 8;
  public static final int Q7 = 3;
  public static final int Q8 = 39;
  public static final int R0 = 12;
  public static final int R1 = 3;
  public static final int R2 = 12;
  public static final int R3 = 12;
  public static final int R5 = 9;
  public static final int R7 = 4;
  public static final int R8 = 40;
  public static final int S = 1;
  public static final int S0 = 13;
  public static final int S1 = 4;
  /**
   * S2 jumps from R2's 12 to 15, so no constant in this two-character series holds 13 or 14.
   */
  public static final int S2 = 15;
  public static final int S3 = 13;
  public static final int S5 = 10;
  public static final int S7 = 5;
  public static final int S8 = 41;
  public static final int T = 2;
  public static final int T0 = 14;
  public static final int T1 = 5;
  public static final int T2 = 16;
  public static final int T3 = 14;
  public static final int T4 = 0;
  public static final int T5 = 11;
  public static final int T6 = 0;
  public static final int T7 = 6;
  public static final int T8 = 42;
  public static final int U = 3;
  public static final int U0 = 15;
  public static final int U1 = 6;
  public static final int U3 = 15;
  public static final int U4 = 1;
  public static final int U5 = 12;
  public static final int U6 = 1;
  public static final int U7 = 7;
  public static final int U8 = 43;
  public static final int V = 4;
  public static final int V0 = 16;
  public static final int V1 = 7;
  public static final int V2 = 0;
  public static final int V3 = 16;
  public static final int V4 = 2;
  public static final int V5 = 13;
  public static final int V6 = 2;
  public static final int V7 = 8;
  public static final int V8 = 44;
  public static final int W = 5;
  public static final int W0 = 17;
  public static final int W1 = 8;
  /**
   * W3 is 19 while V3 is 16, so this series skips 17 and 18.
   */
  public static final int W3 = 19;
  public static final int W5 = 14;
  public static final int W6 = 3;
  public static final int W7 = 9;
  public static final int W8 = 45;
  public static final int X = 6;
  public static final int X0 = 18;
  public static final int X1 = 9;
  public static final int X2 = 0;
  public static final int X3 = 20;
  public static final int X4 = 0;
  public static final int X5 = 15;
  public static final int X6 = 4;
  public static final int X7 = 10;
  public static final int X8 = 46;
  public static final int Y = 7;
  public static final int Y0 = 19;
  public static final int Y1 = 10;
  public static final int Y2 = 1;
  public static final int Y3 = 21;
  public static final int Y4 = 1;
  public static final int Y5 = 16;
  public static final int Y6 = 5;
  /**
   * Y7 is 12 while X7 is 10; the value 11 is held by x7 instead.
   */
  public static final int Y7 = 12;
  public static final int Y8 = 47;
  public static final int Z = 8;
  public static final int Z0 = 20;
  public static final int Z1 = 11;
  public static final int Z4 = 2;
  public static final int Z5 = 17;
  public static final int Z6 = 6;
  public static final int Z7 = 14;
  public static final int Z8 = 48;
  public static final int a1 = 21;
  public static final int a2 = 12;
  public static final int a4 = 0;
  public static final int a6 = 18;
  public static final int a7 = 7;
  public static final int a9 = 49;
  public static final int b1 = 22;
  public static final int b2 = 13;
  public static final int b4 = 1;
  public static final int b6 = 19;
  public static final int b7 = 8;
  public static final int b8 = 0;
  public static final int b9 = 50;
  public static final int c0 = 0;
  public static final int c1 = 23;
  public static final int c2 = 14;
  public static final int c3 = 0;
  public static final int c4 = 2;
  public static final int c6 = 20;
  public static final int c7 = 9;
  public static final int c9 = 51;
  public static final int d0 = 1;
  public static final int d1 = 24;
  public static final int d2 = 15;
  public static final int d3 = 1;
  public static final int d6 = 21;
  public static final int d8 = 0;
  public static final int d9 = 52;
  public static final int e1 = 25;
  public static final int e2 = 16;
  public static final int e3 = 2;
  public static final int e4 = 1;
  public static final int e6 = 22;
  public static final int e8 = 1;
  public static final int e9 = 53;
  public static final int f0 = 0;
  public static final int f1 = 26;
  public static final int f2 = 17;
  public static final int f4 = 2;
  public static final int f6 = 23;
  public static final int f8 = 2;
  public static final int f9 = 54;
  public static final int g0 = 1;
  public static final int g1 = 27;
  public static final int g2 = 18;
  public static final int g4 = 3;
  public static final int g6 = 24;
  public static final int g8 = 3;
  public static final int g9 = 55;
  public static final int h0 = 2;
  public static final int h1 = 28;
  public static final int h2 = 19;
  public static final int h4 = 4;
  public static final int h6 = 25;
  public static final int h8 = 4;
  public static final int h9 = 56;
  public static final int i0 = 3;
  public static final int i1 = 29;
  public static final int i2 = 20;
  public static final int i4 = 6;
  public static final int i6 = 26;
  public static final int i8 = 5;
  public static final int i9 = 57;
  public static final int j0 = 4;
  public static final int j1 = 30;
  public static final int j2 = 21;
  public static final int j4 = 7;
  public static final int j6 = 27;
  public static final int j8 = 6;
  public static final int j9 = 58;
  public static final int k0 = 5;
  public static final int k1 = 31;
  public static final int k2 = 22;
  public static final int k4 = 8;
  /**
   * k6 is 30 while j6 is 27, so this series skips 28 and 29.
   */
  public static final int k6 = 30;
  public static final int k8 = 7;
  /**
   * k9 is 61 while j9 is 58, so 59 and 60 are skipped in this series.
   */
  public static final int k9 = 61;
  public static final int l = 0;
  public static final int l0 = 6;
  public static final int l1 = 32;
  public static final int l2 = 23;
  public static final int l4 = 9;
  public static final int l6 = 31;
  public static final int l8 = 8;
  public static final int l9 = 62;
  public static final int m = 1;
  public static final int m0 = 7;
  public static final int m1 = 33;
  public static final int m5 = 0;
  public static final int m6 = 32;
  public static final int m7 = 0;
  public static final int m8 = 9;
  public static final int m9 = 63;
  public static final int n = 2;
  public static final int n0 = 8;
  public static final int n1 = 34;
  public static final int n2 = 0;
  public static final int n4 = 0;
  public static final int n5 = 1;
  public static final int n6 = 33;
  public static final int n7 = 1;
  public static final int n8 = 10;
  public static final int n9 = 64;
  public static final int o = 3;
  public static final int o0 = 9;
  public static final int o1 = 35;
  public static final int o2 = 1;
  public static final int o4 = 1;
  public static final int o5 = 2;
  public static final int o6 = 34;
  public static final int o7 = 2;
  public static final int o8 = 11;
  public static final int o9 = 65;
  public static final int p = 4;
  public static final int p0 = 10;
  public static final int p1 = 36;
  public static final int p4 = 2;
  public static final int p5 = 3;
  public static final int p7 = 3;
  public static final int p8 = 12;
  public static final int p9 = 66;
  public static final int q = 5;
  public static final int q0 = 11;
  public static final int q1 = 37;
  public static final int q4 = 3;
  public static final int q5 = 4;
  public static final int q7 = 4;
  public static final int q8 = 13;
  public static final int q9 = 67;
  public static final int r = 6;
  public static final int r0 = 12;
  /**
   * r1 is 39 while q1 is 37, so 38 is skipped here.
   */
  public static final int r1 = 39;
  public static final int r4 = 4;
  public static final int r7 = 5;
  public static final int r8 = 14;
  public static final int r9 = 68;
  public static final int s = 7;
  public static final int s0 = 13;
  public static final int s1 = 40;
  public static final int s4 = 5;
  public static final int s5 = 0;
  public static final int s7 = 6;
  public static final int s8 = 15;
  public static final int s9 = 69;
  public static final int t0 = 14;
  public static final int t1 = 41;
  public static final int t4 = 6;
  public static final int t5 = 1;
  public static final int t7 = 7;
  public static final int t8 = 16;
  /**
   * The largest index constant, 70. Only D, r2, s2, u2, q3 and c8 have more than 70 elements; with
   * the 71-element c8, 70 is the last slot, and with any other array it throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int t9 = 70;
  public static final int u0 = 15;
  public static final int u4 = 7;
  public static final int u5 = 2;
  public static final int u7 = 8;
  public static final int u8 = 17;
  public static final int v = 0;
  public static final int v0 = 16;
  public static final int v1 = 0;
  public static final int v4 = 8;
  public static final int v5 = 3;
  public static final int v6 = 0;
  public static final int v7 = 9;
  public static final int v8 = 18;
  public static final int v9 = 0;
  public static final int w = 1;
  public static final int w0 = 17;
  public static final int w1 = 1;
  public static final int w4 = 9;
  public static final int w5 = 4;
  public static final int w7 = 10;
  public static final int w8 = 19;
  public static final int w9 = 1;
  public static final int x = 2;
  public static final int x0 = 18;
  public static final int x1 = 2;
  public static final int x5 = 5;
  public static final int x7 = 11;
  public static final int x8 = 20;
  public static final int x9 = 2;
  public static final int y0 = 19;
  public static final int y1 = 3;
  public static final int y3 = 0;
  public static final int y5 = 6;
  public static final int y7 = 12;
  public static final int y8 = 21;
  public static final int z0 = 20;
  public static final int z1 = 4;
  public static final int z3 = 1;
  public static final int z4 = 0;
  public static final int z5 = 7;
  public static final int z7 = 13;
  /**
   * The last constant, 22. As with the others, it is valid only for an array with at least 23
   * elements.
   */
  public static final int z8 = 22;

}
