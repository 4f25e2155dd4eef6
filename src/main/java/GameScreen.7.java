/*
 * Draws integers as sprite digits. Each value becomes a decimal string, left-padded with '-' to a
 * fixed width, and each digit character is drawn as an indexed element of sprites at x and y plus
 * the offset for its position in a gameTables table. The resize and paint hooks do nothing.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen extends MainGame implements GameConstants{
   SpriteSheet sprites; 

   
   public void onResize(int newWidth, int newHeight) {
      
	}

	public void paintOverlay(Graphics gfx) {
	}


	public void paint2(Graphics gfx) {
	}
	
	private void drawTwoDigits(Graphics g, int n, int x, int y)
	{
		String s = "";
		s += "";
		s += n;
		while (s.length() < 2) s = "-" + s;
				
				
				 byte[] b= s.getBytes();
				 
				 
				    for (int i = 0; i < b.length; i++)
				    {
					 	 
					 // '-' sorts below '0', so padding characters are skipped. Subtracting '0'
					 // turns a digit byte into element index 0 to 9. For n=7 the string is "-7":
					 // slot 0 is skipped and slot 1 draws element 7.
					 if(b[i] >= '0')
					 {
						  b[i] -= '0';
						  sprites.drawIndexedElement(g,null,super.gameTables.delayData[i][0]+x, super.gameTables.delayData[i][1]+y,8,4,0,b[i]);  
					 }

				    }
	}
	private void drawThreeDigits(Graphics g, int n, int x, int y)
	{
		String s = "";
		s += "";
		s += n;
		while (s.length() < 3) s = "-" + s;
				
				
				 byte[] b= s.getBytes();
				 
				 
				    for (int i = 0; i < b.length; i++)
				    {
					 	 
					 if(b[i] >= '0')
					 {
						  b[i] -= '0';
						  sprites.drawIndexedElement(g,null,super.gameTables.segmentData[i][0]+x, super.gameTables.segmentData[i][1]+y,8,4,0,b[i]);  
					 }

				    }
	}
	
	private void drawScore(Graphics g, int n, int x, int y, boolean last)
    {
		String s = "";
		// The clamp keeps the string at two characters, so digits use only scorePositions[1] and
		// [2]. For example, 150 is drawn as 99.
		if(n>99) n = 99;
        s += "";
        s += n;
        while (s.length() < 2) s = "-" + s;
        byte[] b= s.getBytes();
        
        // The last flag changes only the arguments: 3 instead of 2 for the digits, and element 1
        // instead of 0 for the piece at scorePositions[0].
        if(last == false)
        {
	        for (int i = 0, j = 0; i < b.length; i++)
	        {   
	           
	           	 if(b[i] >= '0')
	        	 {
	            	b[i] -= '0';
	            	sprites.drawIndexedElement(g,null, super.gameTables.assignB[j+1][0]+x+8, super.gameTables.assignB[j+1][1]+y, 8, 4,2,b[i]);
	        	 }
	        	 else
	        	 {
	        		 // padding takes no slot: digits start at the first position
	        		 j=-1;
	        	 }
	          
	            
	            j++;
	        }
	         // This piece is drawn after the digits, so it covers them wherever the two overlap.
	         sprites.drawIndexedElement(g, null, super.gameTables.assignB[0][0]+x+8, super.gameTables.assignB[0][1]+y, 13,9,0, 0);
        }
        else
        {
        	 for (int i = 0, j = 0; i < b.length; i++)
 	        {   
 	           
 	           	 if(b[i] >= '0')
 	        	 {
 	            	b[i] -= '0';
 	            	sprites.drawIndexedElement(g,null, super.gameTables.assignB[j+1][0]+x+8, super.gameTables.assignB[j+1][1]+y, 8, 4,3,b[i]);
 	        	 }
 	        	 else
 	        	 {
 	        		 j=-1;
 	        	 }
 	          
 	            
 	            j++;
 	        }
        	 
        	 sprites.drawIndexedElement(g, null, super.gameTables.assignB[0][0]+x+8, super.gameTables.assignB[0][1]+y, 13,9,0, 1);
        }	
     }
		
}
