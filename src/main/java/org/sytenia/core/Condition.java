/*
 * A check that answers true or false each time test is called.
 */
package org.sytenia.core;

public interface Condition {

	boolean test();

}
