package pridatix.india.independenceday2018.status.VideoParser;

/**
 * The listener every parser is given: the parsers cast it to one of the two listener types.
 */
public interface DefaultVID_Parse extends callback.VideoLinksListener, app.listeners.VideoLinksListener {
}
