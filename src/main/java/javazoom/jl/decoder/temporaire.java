/*
 * Holds four scfsi values and two LayerIIIDecoder.gr_info_s records, all allocated together with
 * the object.
 */
package javazoom.jl.decoder;

class temporaire {
  public int[] scfsi = new int[4];

  public LayerIIIDecoder.gr_info_s[] gr = new LayerIIIDecoder.gr_info_s[2];

  /**
   * Both gr slots are filled here, so neither is null after construction.
   */
  public temporaire() {
    this.gr[0] = new LayerIIIDecoder.gr_info_s();
    this.gr[1] = new LayerIIIDecoder.gr_info_s();
  }
}
