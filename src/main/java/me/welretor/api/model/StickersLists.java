/*
 * Serializable holder with no fields of its own besides the version id.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * The badges of one user.
 */
public class StickersLists implements Serializable {
	private static final long serialVersionUID = 1L;
}
