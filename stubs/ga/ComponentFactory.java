// Stand-in for Firebase components' ComponentFactory, under the name the code gives it.
package ga;

public interface ComponentFactory {
	Object getComponents(ComponentContainer container);
}
