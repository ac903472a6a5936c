import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws each actor's sprite from its animation state and also acts as the game's
 * Runnable and sound listener.
 */
class GameCanvas extends FullCanvas implements Runnable, SoundListener {

	public static final int CELL_SIZE = 53;

	//Arreglo de personajes
	Stats[]		  actors;

	//Posicion sobre la pantalla del sprite que se esta dibujando
	int 	 centerX, centerY2;
	
	public static final int		KEY_UP	  = 17;
	
	//Fase del parpadeo
	int 	 blinkPhase;

	int 	 animTimer   = 0;

	//Imagenes para los frames de los sprites de los personajes
	Image 	spriteSheet;
	Image 	characterImage;
	

	/**
	 * Draws actor i at its current position: magic selects the sprite set and health selects the
	 * frame within that set. The sets come in pairs (1/4, 2/5, 3/6, 7/10, 8/11, 9/12, 13/16,
	 * 14/17, 15/18) that draw identically. A magic or health value with no case draws nothing.
	 */
	void drawSprite(Graphics g, int i)
	{
		//Coordenadas de la pantalla donde se va a dibujar el sprite
		centerX  = actors[i].resistance;
		centerY2 = actors[i].luck;
		
		//Dibujamos el sprite numero i, depende de sus estados de animacion
		try {
		// In most sets, health values 0 to 14 form three runs of five frames (0-4, 5-9, 10-14).
		// Values 15 to 19 repeat the 5-9 source rectangles through drawFlippedImage. Within a run,
		// 1 and 2 (and 6/7, 11/12, 16/17) share one frame.
		switch (actors[i].magic)
			{
			case 1:
			case 4:
				switch (actors[i].health)
					{
					case 0:
										// Each body frame has its own x and y offset from the
										// actor position, such as y-3 here or y-7 on the next
										// frame. This keeps frames of different heights lined up.
										// Change the offset together with the source rectangle.
										drawClippedImage(g, spriteSheet, centerX, centerY2-3, 0, 0, 17, 20);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 17, 0, 17, 24);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, centerX, centerY2-6, 100, 0, 17, 21);
										break;
					case 4:
										// The two characterImage pieces are drawn before the body,
										// so the body covers them where they overlap. They sit 19
										// pixels above the position (11+8): one at x-13, and one
										// flipped copy at x+14.
										drawClippedImage(g, characterImage, centerX-13, centerY2-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX, centerY2-6, 117, 0, 17, 21);										
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX, centerY2-3, 34, 0, 16, 20);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 50, 0, 16, 24);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-6, 134, 0, 16, 21);
										break;
					case 9:
										// Frame 9 adds a single flipped characterImage piece 29
										// pixels to the right (14+15) and 5 pixels up. Frame 19
										// draws the unflipped piece 28 pixels to the left (13+15).
										drawFlippedImage(g, characterImage, centerX+14+15, centerY2-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-6, 150, 0, 16, 21);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX, centerY2-3, 66, 0, 17, 20);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 83, 0, 16, 24);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX, centerY2-6, 166, 0, 17, 21);
										break;
					case 14:
										// Frame 14 places the same pair of pieces 15 pixels below
										// the position, where frame 4 places them above.
										drawClippedImage(g, characterImage, centerX-13, centerY2+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX, centerY2-6, 183, 0, 17, 21);										
										break;
					case 15:
										// Every drawFlippedImage call on spriteSheet in this set
										// passes 685 as its last argument; each set uses its own
										// constant (597, 443, 223). Keep that argument the same
										// within a set when adding frames.
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-3, 34, 0, 16, 20, 685);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-7, 50, 0, 16, 24, 685);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-6, 134, 0, 16, 21, 685);
										break;
					case 19:
										drawClippedImage(g, characterImage, centerX-13-15, centerY2-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-6, 150, 0, 16, 21, 685);										
										break;
					default:
									break;
					}
				break;
			case 2:
			case 5:
				switch (actors[i].health)
					{
					case 0:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-4, 200, 0, 20, 21);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-6, 220, 0, 20, 21);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-4, 317, 0, 20, 21);
										break;
					case 4:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-6, 337, 0, 20, 21);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-4, 258, 0, 18, 21);
										break;
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-6, 240, 0, 18, 21);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-4, 357, 0, 18, 21);
										break;
					case 9:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-5, 375, 0, 18, 21);
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-4, 276, 0, 20, 21);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-6, 296, 0, 20, 21);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-6, 393, 0, 20, 21);
										break;
					case 14:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-6, 413, 0, 20, 21);
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-4, 258, 0, 18, 21, 685);
										break;
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-2, centerY2-6, 240, 0, 18, 21, 685);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-4, 357, 0, 18, 21, 685);
										break;
					case 19:
										drawFlippedImage(g, spriteSheet, centerX-2, centerY2-5, 375, 0, 18, 21, 685);
										break;
					default:
									break;
					}
				break;
			case 3:
			case 6:
				switch (actors[i].health)
					{
					case 0:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-5, 443, 0, 21, 24);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-8, 464, 0, 21, 24);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-7, 559, 0, 21, 24);
										break;
					case 4:
										drawClippedImage(g, characterImage, centerX-13, centerY2-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-7, 580, 0, 21, 24);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-6, 485, 0, 16, 24);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-6, 501, 0, 16, 24);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-5, 601, 0, 18, 24);
										break;
					case 9:
										drawFlippedImage(g, characterImage, centerX+14+15, centerY2-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-5, 619, 0, 24, 24);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-8, 517, 0, 21, 24);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-8, 538, 0, 21, 24);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-5, 643, 0, 21, 24);
										break;
					case 14:
										drawClippedImage(g, characterImage, centerX-13, centerY2+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-5, 664, 0, 21, 24);										
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-6, 485, 0, 16, 24, 685);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-6, 501, 0, 16, 24, 685);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX-3, centerY2-5, 601, 0, 18, 24, 685);
										break;
					case 19:
										drawClippedImage(g, characterImage, centerX-13-15, centerY2-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, centerX-9, centerY2-5, 619, 0, 24, 24, 685);
										break;
					default:
									break;
					}
				break;
			case 7:
			case 10:
				switch (actors[i].health)
					{
					case 0:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-1, 0, 0, 18, 19);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-1, 18, 0, 18, 19);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-2, 110, 0, 19, 19);
										break;
					case 4:
										drawClippedImage(g, characterImage, centerX-13, centerY2-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-2, 129, 0, 18, 19);										
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-1, 36, 0, 17, 19);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-1, 53, 0, 21, 19);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-2, 147, 0, 17, 19);
										break;
					case 9:
										drawFlippedImage(g, characterImage, centerX+14+15, centerY2-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-5, centerY2-2, 164, 0, 22, 19);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-1, 74, 0, 18, 19);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-1, 92, 0, 18, 19);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-2, 186, 0, 18, 19);
										break;
					case 14:
										drawClippedImage(g, characterImage, centerX-13, centerY2+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-2, 204, 0, 19, 19);										
										break;
					case 15:
										// This set passes 223, not 685, as the last argument for
										// its flipped frames.
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-1, 36, 0, 17, 19, 223);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-1, 53, 0, 21, 19, 223);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX-2, centerY2-2, 147, 0, 17, 19, 223);
										break;
					case 19:
										drawClippedImage(g, characterImage, centerX-13-15, centerY2-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, centerX-3, centerY2-2, 164, 0, 22, 19, 223);
										break;
					default:
									break;
					}
				break;
			case 8:
			case 11:
				switch (actors[i].health)
					{
					case 0:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 223, 0, 15, 22);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 238, 0, 15, 22);
										break;										
					case 3:
										// These two frames start at source y 4 and are 18 rows
										// tall, not 0 and 22. The y offset is -3 instead of -7,
										// which keeps their bottom edge aligned with the other
										// frames.
										drawClippedImage(g, spriteSheet, centerX, centerY2-3, 314, 4, 15, 18);
										break;
					case 4:
										drawClippedImage(g, spriteSheet, centerX, centerY2-3, 329, 4, 15, 18);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 253, 0, 15, 22);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 268, 0, 14, 22);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 344, 0, 14, 22);
										break;
					case 9:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 358, 0, 14, 22);
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 282, 0, 17, 22);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, centerX+1, centerY2-7, 299, 0, 15, 22);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 372, 0, 17, 22);
										break;
					case 14:
										drawClippedImage(g, spriteSheet, centerX, centerY2-7, 389, 0, 17, 22);
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-7, 253, 0, 15, 22, 597);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-7, 268, 0, 14, 22, 597);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX, centerY2-7, 344, 0, 14, 22, 597);
										break;
					case 19:
										drawFlippedImage(g, spriteSheet, centerX, centerY2-7, 358, 0, 14, 22, 597);
										break;
					default:
									break;
					}
				break;
			case 9:
			case 12:
				switch (actors[i].health)
					{
					case 0:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 406, 0, 13, 18);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 419, 0, 13, 18);
										break;										
					case 3:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 510, 0, 19, 18);
										break;
					case 4:
										drawClippedImage(g, characterImage, centerX-13, centerY2-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2-11-8, 404, 0, 14, 20, 418);
										// Unlike the other sets, frames 4 and 14 here draw the
										// body through drawFlippedImage, reusing the rectangles of
										// frames 3 and 13.
										drawFlippedImage(g, spriteSheet, centerX, centerY2, 510, 0, 19, 18, 597);										
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 432, 0, 26, 18);
										break;										
					case 6:
					case 7:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 458, 0, 26, 18);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 529, 0, 26, 18);
										break;
					case 9:
										drawFlippedImage(g, characterImage, centerX+14+15, centerY2-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX, centerY2, 555, 0, 23, 18);										
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 484, 0, 13, 18);
										break;										
					case 11:
					case 12:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 497, 0, 13, 18);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX, centerY2, 578, 0, 19, 18);
										break;
					case 14:
										drawClippedImage(g, characterImage, centerX-13, centerY2+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2+15, 404, 0, 14, 20, 418);
										drawFlippedImage(g, spriteSheet, centerX, centerY2, 578, 0, 19, 18, 597);										
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2, 432, 0, 26, 18, 597);
										break;										
					case 16:
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2, 458, 0, 26, 18, 597);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX, centerY2, 529, 0, 26, 18, 597);
										break;
					case 19:
										drawClippedImage(g, characterImage, centerX-13-15, centerY2-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, centerX, centerY2, 555, 0, 23, 18, 597);										
										break;
					default:
									break;
					}
				break;
			case 13:
			case 16:
				switch (actors[i].health)
					{
					case 0:
					case 1:
					case 2:
										// Frames 0-2, 5-7, 10-12 and 15-17 of this set pick
										// between two frames by blinkPhase, so the animation
										// alternates as blinkPhase changes sign. Frames 3, 8, 13
										// and 18 always show the blinkPhase>0 frame.
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 0, 0, 17, 25);
											else
												drawClippedImage(g, spriteSheet, centerX, centerY2-7, 17, 0, 13, 25);
										break;
					case 3:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 0, 0, 17, 25);
										break;										
					case 4:
										drawClippedImage(g, characterImage, centerX-13, centerY2-11-8, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2-11-8, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 101, 0, 13, 25);
										break;
					case 5:
					case 6:
					case 7:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, centerX-4, centerY2-7, 30, 0, 22, 25);
											else
												drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 52, 0, 19, 25);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-7, 30, 0, 22, 25);
										break;										
					case 9:
										drawFlippedImage(g, characterImage, centerX+14+15, centerY2-5, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-7, 131, 0, 20, 25);											
										break;
					case 10:
					case 11:
					case 12:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 71, 0, 17, 25);
											else
												drawClippedImage(g, spriteSheet, centerX, centerY2-7, 88, 0, 13, 25);
										break;										
					case 13:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 71, 0, 17, 25);
										break;
					case 14:
										drawClippedImage(g, characterImage, centerX-13, centerY2+15, 404, 0, 14, 20);
										drawFlippedImage(g, characterImage, centerX+14, centerY2+15, 404, 0, 14, 20, 418);
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-7, 114, 0, 17, 25);										
										break;
					case 15:
					case 16:
					case 17:
										if (blinkPhase>0)
												drawFlippedImage(g, spriteSheet, centerX-4, centerY2-7, 30, 0, 22, 25, 443);
											else
												drawFlippedImage(g, spriteSheet, centerX-4, centerY2-7, 52, 0, 19, 25, 443);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX-4, centerY2-7, 30, 0, 22, 25, 443);
										break;										
					case 19:
										drawClippedImage(g, characterImage, centerX-13-15, centerY2-5, 404, 0, 14, 20);
										drawFlippedImage(g, spriteSheet, centerX-4, centerY2-7, 131, 0, 20, 25, 443);											
										break;
					default:
									break;
					}
				break;
			case 14:
			case 17:
				switch (actors[i].health)
					{
					case 0:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 151, 0, 19, 24);
										break;
					case 1:
					case 2:
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-9, 170, 0, 21, 24);
										break;										
					case 3:
										// This frame begins at source y 5 and is 19 rows tall, so
										// the y offset is raised by 5 to keep the bottom edge in
										// the same place as the 24-row frames.
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-9+5, 261, 5, 22, 19);
										// After the body, drawPlayerSprite is called with 1 or 0.
										// Odd-numbered poses here (3, 8, 13, 18) pass 1, and the
										// following poses (4, 9, 14, 19) pass 0.
										drawPlayerSprite(g, 1);
										break;
					case 4:
										drawFlippedImage(g, spriteSheet, centerX-4, centerY2-9+5, 261, 5, 22, 19, 443);
										drawPlayerSprite(g, 0);
										break;
					case 5:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-9, 191, 0, 15, 24);
										break;
					case 6: 
					case 7:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-9, 206, 0, 15, 24);
										break;										
					case 8:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-9, 305, 0, 21, 24);
										drawPlayerSprite(g, 1);
										break;
					case 9:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-9, 326, 0, 21, 24);
										drawPlayerSprite(g, 0);
										break;
					case 10:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 221, 0, 19, 24);
										break;										
					case 11: 
					case 12:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-9, 240, 0, 21, 24);
										break;
					case 13:
										drawClippedImage(g, spriteSheet, centerX-3, centerY2-9, 283, 0, 22, 24);
										drawPlayerSprite(g, 1);
										break;
					case 14:
										drawFlippedImage(g, spriteSheet, centerX-3, centerY2-9, 283, 0, 22, 24, 443);
										drawPlayerSprite(g, 0);
										break;
					case 15:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-9, 191, 0, 15, 24, 443);
										break;										
					case 16: 
					case 17:
										drawFlippedImage(g, spriteSheet, centerX-1, centerY2-9, 206, 0, 15, 24, 443);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX-3, centerY2-9, 305, 0, 21, 24, 443);
										drawPlayerSprite(g, 1);
										break;
					case 19:
										drawFlippedImage(g, spriteSheet, centerX-3, centerY2-9, 326, 0, 21, 24, 443);
										drawPlayerSprite(g, 0);
										break;
					default:
									break;
					}
				break;
			case 15:
			case 18:
				switch (actors[i].health)
					{
					case 0:
					case 1:
					case 2:
										// This set also chooses frames by blinkPhase. Frames 4, 9,
										// 14 and 19 repeat the frames of 3, 8, 13 and 18 one pixel
										// higher.
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 347, 0, 17, 24);
											else
												drawClippedImage(g, spriteSheet, centerX+2, centerY2-9, 364, 0, 9, 24);
										break;
					case 3:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 347, 0, 17, 24);
										break;										
					case 4:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-10, 347, 0, 17, 24);
										break;
					case 5:
					case 6:
					case 7:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, centerX-1, centerY2-9, 373, 0, 11, 24);
											else
												drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 384, 0, 11, 24);
										break;
					case 8:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-9, 373, 0, 11, 24);
										break;										
					case 9:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-10, 373, 0, 11, 24);
										break;
					case 10:
					case 11:
					case 12:
										if (blinkPhase>0)
												drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 395, 0, 17, 24);
											else
												drawClippedImage(g, spriteSheet, centerX+2, centerY2, 412, 9, 9, 15);
										break;	
					case 13:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-9, 395, 0, 17, 24);
										break;										
					case 14:
										drawClippedImage(g, spriteSheet, centerX-2, centerY2-10, 395, 0, 17, 24);
										break;
					case 15:
					case 16:
					case 17:
										if (blinkPhase>0)
												drawFlippedImage(g, spriteSheet, centerX+6, centerY2-9, 373, 0, 11, 24, 443);
											else
												drawFlippedImage(g, spriteSheet, centerX+5, centerY2-9, 384, 0, 11, 24, 443);
										break;
					case 18:
										drawFlippedImage(g, spriteSheet, centerX+6, centerY2-9, 373, 0, 11, 24, 443);
										break;										
					case 19:
										drawFlippedImage(g, spriteSheet, centerX+6, centerY2-10, 373, 0, 11, 24, 443);
										break;
					default:
									break;
					}
				// This second switch runs after the body has been drawn, so its pieces appear on
				// top of it. It draws the same mirrored pair for frames 3, 8, 13 and 18. Frames 4,
				// 9, 14 and 19 add a second mirrored pair and four 3x3 pieces at fixed offsets
				// around the position.
				switch (actors[i].health)
					{
					case 3:
					case 8:
					case 13:
					case 18:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-3, 437, 2, 6, 13);
										drawFlippedImage(g, spriteSheet, centerX+8, centerY2-3, 437, 2, 6, 13, 443);										
										break;
					case 4:
					case 9:
					case 14:
					case 19:
										drawClippedImage(g, spriteSheet, centerX-1, centerY2-3, 437, 2, 6, 13);
										drawFlippedImage(g, spriteSheet, centerX+8, centerY2-3, 437, 2, 6, 13, 443);										
										drawClippedImage(g, spriteSheet, centerX-4, centerY2-6, 427, 0, 10, 19);
										drawFlippedImage(g, spriteSheet, centerX+7, centerY2-6, 427, 0, 10, 19, 443);											
										drawClippedImage(g, spriteSheet, centerX-6, centerY2-7, 422, 10, 3, 3);
										drawClippedImage(g, spriteSheet, centerX-6, centerY2+9, 422, 10, 3, 3);											
										drawClippedImage(g, spriteSheet, centerX+16, centerY2-6, 422, 10, 3, 3);											
										drawClippedImage(g, spriteSheet, centerX+17, centerY2+11, 422, 10, 3, 3);
										break;
					default:
									break;
					}
				break;
			default:
							break;
			}
		}
		catch (Exception e) {	}	//Se ignoran los errores de dibujo
	}

}
