/*
 * The class that javazoom/jl/decoder/p.java builds two of (only its no-argument constructor is
 * called); it sits beside the served JLayer jar in the same package and holds no state.
 */
package javazoom.jl.decoder;

class n {
}
