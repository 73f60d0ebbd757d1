/**
 * Adds nothing to GameMidlet; its class name keys the icon, save store and menu title.
 */
public final class CityRush extends GameMidlet
{
}
