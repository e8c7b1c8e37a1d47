/*
 * Empty base type that bounds the table arguments the Producer send overloads accept.
 */
package bee.cloud.engine.db.core;

public class CBase {
}
