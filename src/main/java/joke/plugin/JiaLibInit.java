package joke.plugin;

/**
 * Handed to the plugin through BmNewsLibManange when it is initialised; the host gives it no
 * member of its own.
 */
public class JiaLibInit {
}
