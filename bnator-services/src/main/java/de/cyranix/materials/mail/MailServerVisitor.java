/*
 * One callback per mail server type; each accept implementation picks the overload matching its
 * own class.
 */
package de.cyranix.materials.mail;

public interface MailServerVisitor<T> {

	T visit(MailServer mailServer);
	
	T visit(ExchangeServer mailServer);
	
	T visit(DominoMailServer mailServer);
	
	T visit(GroupWiseServer mailServer);
	
}
