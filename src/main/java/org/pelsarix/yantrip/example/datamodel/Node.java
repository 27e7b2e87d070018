package org.pelsarix.yantrip.example.datamodel;

/**
 * Common base of subjects, predicates and objects; defines no equality, so nodes compare by
 * identity.
 */
public class Node {

	// TODO Hashcode und equals

	// TODO toString
}
