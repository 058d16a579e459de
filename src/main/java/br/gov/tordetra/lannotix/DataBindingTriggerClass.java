/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package br.gov.tordetra.lannotix;

public class DataBindingTriggerClass {
}
