// Stands in for the library's NonParsableException; written from this project's calls.
package de.jstacs.io;

public class NonParsableException extends Exception {
}
