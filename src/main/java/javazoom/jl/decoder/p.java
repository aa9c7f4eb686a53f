package javazoom.jl.decoder;

class p {
  public int[] yN = new int[4];

  public n[] JO = new n[2];

  /**
   * Both JO slots are filled here, so neither is null after construction.
   */
  public p() {
    this.JO[0] = new n();
    this.JO[1] = new n();
  }
}
