package unnamed;

/**
 * Posted by LanguageActivity after a language change; subscribed screens finish their task.
 */
public class CloseEvent {
}
