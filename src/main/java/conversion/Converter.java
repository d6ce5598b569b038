package conversion;

/**
 * A format converter; a Provider hands one out (app.audio.BaseConverter).
 */
public interface Converter {
    interface Provider {
        Converter getConverter();
    }
}
