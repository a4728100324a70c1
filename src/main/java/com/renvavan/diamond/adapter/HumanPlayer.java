/*
 * A player driven by touch on a drawn board: the view is built from the inherited logic and model,
 * and the input maps the view's board rectangle onto that logic.
 */
package com.renvavan.diamond.adapter;

import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.game.GameInput;
import com.renvavan.diamond.game.IInput;
import com.renvavan.diamond.game.View;

public class HumanPlayer extends Player {
	private final View view;
	private final GameInput gameInput;

	public HumanPlayer(int playerId,int boardSize,Game game) {
		super(playerId,boardSize);
		// The view must exist first, since GameInput takes the board bounds from it.
		view = new View(game, logic, model);
		gameInput = new GameInput(game.getCamera(), logic, view.getBoardX(),
				view.getBoardY(), view.getBoardWidth(), view.getBoardHeight(),boardSize);
		
	}

	public IInput getInput(){
		return gameInput;
	}

	public View getView() {
		return view;
	}

	@Override
	public void newGame() {
		logic.newGame();
	}
	@Override
	public void process(float deltaTime) {
		// The view keeps animating after game over, while input is told the game ended and
		// inherited processing stops.
		view.process(deltaTime);
		if( gameOver ){
			gameInput.gameOver();
		}else{
			gameInput.process(deltaTime);
			super.process(deltaTime);
		}
	}
}
