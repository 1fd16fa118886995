package pridatix.india.independenceday2018.status.VideoParser;

/**
 * The listener every parser is given.
 */
public interface DefaultVID_Parse extends app.listeners.VideoLinksListener {
}
