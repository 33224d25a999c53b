/*
 * Reference-data variant of InfoObject whose files sit in the refs subdirectory.
 */
package pro.lorvatix.supermagmobile.smassistant.objects;

// Справочник.

public class InfoObjectRef extends InfoObject {
	public InfoObjectRef(String objectID) {
		super(objectID, "refs");
	}
}
