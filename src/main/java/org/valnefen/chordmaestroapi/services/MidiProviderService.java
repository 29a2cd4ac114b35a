package org.valnefen.chordmaestroapi.services;

/**
 * Provides MIDI devices to the editors. An implementation is registered in the default lookup by the
 * module that owns the devices; when none is registered, the editors work without MIDI input.
 */
public interface MidiProviderService {
}
