package com.renvavan.diamond.battle.animations;

/**
 * Generic finite state machine: an optional global state runs each update alongside the current
 * state, and messages go to the current state first.
 */
public class StateMachine<T> {

    //Instance of the entity that owns the FSM
    private T owner;

    //The current state the entity is in
    private State<T> currentState;

    //The last state the entity was in
    private State<T> previousState;

    //The global state
    private State<T> globalState;

    /*
     * Constructor
     * @param owner: The entity that owns the FSM
     * Initialize FSM with owner entity
     * CurrentState and PreviousState now NULL.
     */
    public StateMachine (T owner) {
        this.owner = owner;
        currentState = null;
        previousState = null;
        globalState = null;
    }

    /*
     * This method service to change the current state of the entity to newState.
     * It's NOT check is Next Possible so we should check before call this method.
     * If not, the error might occur.
     */
    public void changeState(State<T> newState) {
        // The outgoing state is recorded before exit runs, so revertToPreviousState can return to
        // it.
        previousState = currentState;

        // Requires a current state: calling this before setCurrentState has been given a non-null
        // state throws a NullPointerException.
        currentState.exit(owner);

        currentState = newState;

        // Enter always runs after the swap, so the new state sees itself as current while it sets
        // up the owner.
        currentState.enter(owner);

    }

    public State<T> getCurrentState() {
        return currentState;
    }

    public State<T> getGlobalState() {
        return globalState;
    }

    public State<T> getPreviousState() {
        return previousState;
    }

    public boolean handleMessage(Message message) {
        //Check if the current state can handler the message
        if (currentState != null && currentState.onMessage(owner, message)) {
            return true;
        }
        //Check if the global state can handle the message
        if (globalState != null && globalState.onMessage(owner, message)) {
            return true;
        }
        //Else return false
        return false;
    }

    public boolean isInState(State<T> state) {
        return false;
    }

    /*
     * This method simply changes the current state to the previous state.
     */
    public void revertToPreviousState() {
        // Goes through changeState, so the current state's exit and the previous state's enter
        // both run, and the two states swap roles.
        changeState(previousState);
    }

    public void setCurrentState(State<T> currentState) {
        // Sets the state directly without calling exit or enter; this is how the first state is
        // installed.
        this.currentState = currentState;
    }

    public void setGlobalState(State<T> globalState) {
        this.globalState = globalState;
    }

    public void setPreviousState(State<T> previousState) {
        this.previousState = previousState;
    }

    /*
     * Method to call every time the entity is updated.
     * Handler the GlobalState and the currentState.
     */
    public void update(float dt) {
        // The global state runs first, so a transition it makes (such as battle over) is what the
        // current state sees on the same tick.
        if(globalState != null) {
            globalState.excute(owner, dt);
        }
        if (currentState != null) {
            currentState.excute(owner, dt);

        }
    }

}
