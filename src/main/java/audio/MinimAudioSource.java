/*
 * Empty interface that gives ddf.minim.AudioListener a type name in this package.
 */
package audio;

public interface MinimAudioSource extends ddf.minim.AudioListener
{
}
