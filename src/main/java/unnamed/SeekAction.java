/*
 * Seek command run against the session's player. Kind 0 jumps to the default position of a media
 * item, and any other kind seeks to a millisecond position.
 */
package unnamed;

public final class SeekAction implements PlayerCommand {
    public final int kind;
    public final PlayerSessionHolder playerHolder;
    public final long positionMs;

    public SeekAction(PlayerSessionHolder holder, long value, int kind) {
        this.kind = kind;
        this.playerHolder = holder;
        this.positionMs = value;
    }

    @Override // unnamed.PlayerCommand
    public final void run(ControllerInfo controllerInfo) {
        int kind = this.kind;
        long positionMs = this.positionMs;
        PlayerSessionHolder playerHolder = this.playerHolder;
        switch (kind) {
            // The cast to int keeps only the low 32 bits, so an index beyond int range does not
            // survive.
            case 0:
                // Here the value is the index of the media item to seek to.
                playerHolder.session.player.seekToDefaultPosition((int) positionMs);
                return;
            default:
                playerHolder.session.player.seekTo(positionMs);
                return;
        }
    }
}
