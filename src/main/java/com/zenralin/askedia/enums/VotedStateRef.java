/*
 * Shares one mutable VotedState among holders; ref starts null until assigned.
 */
package com.zenralin.askedia.enums;

/**
 * Simple reference wrapper around a voted state, so that every holder of the wrapper sees the current value.
 * */
public class VotedStateRef {
    public Enums.VotedState ref;
}
