package collage.core.app.lib.grid.template;

/**
 * Ties a cell of a frame to another slot: the piece at pieceIndex is built with targetIndex as its
 * linked index. If several links name the same piece, the last one wins.
 */
public class FrameLink {
    public int pieceIndex;
    public int targetIndex;
}
